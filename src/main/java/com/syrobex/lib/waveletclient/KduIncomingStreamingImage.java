/*
 * Wraps a Kakadu cache and codestream so a wavelet image can be built up from streamed bytes and
 * decoded into pixel buffers. Callers send header bytes with transferHeaders and call
 * finishHeaderPhase once, which builds a persistent codestream and checks its geometry against the
 * expected sample model. They then send data with transferIncrements and can call decompressImage
 * repeatedly to render whatever has arrived so far. Byte counts, ROI and quality bookkeeping go to
 * an ImageTransferState. The first error passed to recordAndThrow is stored and rethrown by every
 * later checkState, so a failed instance stays failed until close releases the codestream and
 * cache.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;
import com.syrobex.lib.j2cprotocol.RegionOfInterest;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import kdu_jni.KduException;
import kdu_jni.Kdu_cache;
import kdu_jni.Kdu_codestream;
import kdu_jni.Kdu_coords;
import kdu_jni.Kdu_decoder;
import kdu_jni.Kdu_dims;
import kdu_jni.Kdu_global;
import kdu_jni.Kdu_line_buf;
import kdu_jni.Kdu_pull_ifc;
import kdu_jni.Kdu_resolution;
import kdu_jni.Kdu_sample_allocator;
import kdu_jni.Kdu_synthesis;
import kdu_jni.Kdu_tile;
import kdu_jni.Kdu_tile_comp;

public class KduIncomingStreamingImage extends AbstractIncomingStreamingImage
{
    // Kakadu wavelet image
    private volatile Kdu_cache mCache = new Kdu_cache();
    /**
     * Null until finishHeaderPhase creates it and null again after close; isOpen and
     * getBytesRequested treat null as not ready.
     */
    private Kdu_codestream mCodestream = null;
    /**
     * Set before the cache call in finishHeaderPhase, so a failed finish is not retried and any
     * later headers are ignored.
     */
    private boolean mFinishedHeaderPhase = false;

    /**
     * Counts two bytes per sample, so 512 x 512 with 1 component gives 524288; it is the divisor
     * passed for the compression fraction and for bytes requested.
     */
    private final long mUncompressedImageSize;

    private final ImageTransferState mImageTransferState;

    /**
     * Holds the first StreamingImageException recorded; compareAndSet stops later ones from
     * replacing it.
     */
    private final AtomicReference mException = new AtomicReference();

    /**
     * Decoded samples are written out as Java shorts, which hold at most 16 bits.
     */
    private static final int MAXIMUM_BIT_DEPTH = 16;

    public KduIncomingStreamingImage(ImageId imageId, ImageSampleModel imageSampleModel, long imageSize,
        WaveletClientManager waveletClientManager, int tiles) throws StreamingImageException
    {
        super(imageId, ImageFormat.KAKADU, imageSampleModel, imageSize);

        mUncompressedImageSize = computeUncompressedImageSize();
        mImageTransferState = new ImageTransferState(imageSize, waveletClientManager);

        // The tile count is checked before the cache is opened, so an unsupported count throws
        // without opening it.
        openCache(tiles);
    }

    private long computeUncompressedImageSize()
    {
        long uncompressedImageSize = getImageWidth() * getImageHeight() * getImageNumberOfComponents() * 2;
        if (uncompressedImageSize <= 0)
        {
            // Avoid division by zero
            uncompressedImageSize = 1;
        }
        return uncompressedImageSize;
    }

    private void openCache(int tiles) throws StreamingImageException
    {
        checkNumberOfTiles(tiles);
        
        try
        {
            mCache.Open(tiles);
        }
        catch (KduException e)
        {
            throw new StreamingImageException(e);
        }
    }

    private static void checkNumberOfTiles(int tiles) throws StreamingImageException
    {
        if (tiles != 1)
        {
            throw new StreamingImageException(
                "Only 1 tile currently supported: number of tiles = " + tiles);
        }
    }

    public void transferHeaders(byte[] headers, int length) throws StreamingImageException
    {
        // checkState rejects a call from the wrong thread and rethrows any recorded error before
        // the cache is touched.
        checkState();

        if (mFinishedHeaderPhase)
        {
            // Can't transfer headers after finishing header phase
            return;
        }

        try
        {
            // A rejected header buffer comes back as false rather than as an exception, so both
            // cases become a recorded StreamingImageException.
            boolean ok = mCache.Transfer_headers(headers, length);
            if (!ok)
            {
                recordAndThrow(new StreamingImageException("KDU cache transfer headers failed"));
            }
            // Reached only on success; headers feed the total-only counter, whereas increments
            // also report a second count.
            mImageTransferState.incrementTotalBytesTransferred(length);
        }
        catch (KduException e)
        {
            recordAndThrow(new StreamingImageException(e));
        }
    }

    public void finishHeaderPhase() throws StreamingImageException
    {
        checkState();

        if (mFinishedHeaderPhase)
        {
            // Only finish the header phase once
            return;
        }
        mFinishedHeaderPhase = true;

        try
        {
            boolean ok = mCache.Finish_header_phase();
            if (!ok)
            {
                recordAndThrow(new StreamingImageException("KDU cache finish_header_phase failed"));
            }

            // Extract some header info from the codestream
            mCodestream = new Kdu_codestream();
            mCodestream.Create(mCache);
            // Persistent mode lets decompressImage open and close the same tile on every call as
            // more increments arrive.
            mCodestream.Set_persistent();
            // Zero limits and a null region keep all components, resolution levels and layers in
            // view, so Get_dims and the tile report full-size geometry.
            mCodestream.Apply_input_restrictions(0, 0, 0, 0, null);

            int components = mCodestream.Get_num_components();
            // Every component's depth is checked here, while decompressImage later checks only
            // component 0.
            for (int i = 0; i < components; i++)
            {
                int bitDepth = mCodestream.Get_bit_depth(i);
                if (bitDepth > MAXIMUM_BIT_DEPTH)
                {
                    recordAndThrow(new StreamingImageException("Only support bit depths <= " + MAXIMUM_BIT_DEPTH));
                }
            }

            // Runs last because it reads geometry from the codestream created above.
            checkImageSampleModel();
        }
        catch (KduException e)
        {
            recordAndThrow(new StreamingImageException(e));
        }
    }

    private void checkImageSampleModel() throws StreamingImageException
    {
        ImageSampleModel codestreamImageSampleModel = getCodestreamSampleModel();
        // The bit depth is copied from the codestream, so only width, height and component count
        // can make the two models differ.
        ImageSampleModel expected = new ImageSampleModel(getImageWidth(), getImageHeight(), getImageNumberOfComponents(),
            codestreamImageSampleModel.getImageBitDepth());
        if (!expected.equals(codestreamImageSampleModel))
        {
            recordAndThrow(new StreamingImageException("Unexpected image sample model"));
        }
    }

    private ImageSampleModel getCodestreamSampleModel() throws StreamingImageException
    {
        try
        {
            Kdu_dims dimensions = new Kdu_dims();
            // Size and bit depth come from component 0; finishHeaderPhase has already checked
            // every depth, and decompressImage checks that the other components match component
            // 0's size.
            mCodestream.Get_dims(0, dimensions);

            int width = dimensions.Access_size().Get_x();
            int height = dimensions.Access_size().Get_y();
            int components = mCodestream.Get_num_components();
            int bitDepth = mCodestream.Get_bit_depth(0);

            return new ImageSampleModel(width, height, components, bitDepth);
        }
        catch (KduException e)
        {
            recordAndThrow(new StreamingImageException(e));
        }
        return null;
    }

    public void transferIncrements(byte[] increments, int length) throws StreamingImageException
    {
        // Checked before checkState, so increments that arrive after completion are dropped
        // silently, even if an error was recorded or the caller is on another thread.
        if (mImageTransferState.isImageComplete())
        {
            // Ignore requests to transfer increments after the image is complete
            return;
        }

        checkState();

        // Check to make sure cache and codestream currently open
        if (!isOpen())
        {
            recordAndThrow(new StreamingImageException(
                "Streaming image is not in the correct state to transfer increments."));
        }

        try
        {
            boolean ok = mCache.Transfer_increments(increments, length);
            if (!ok)
            {
                recordAndThrow(new StreamingImageException("KDU cache transfer increments failed"));
            }
            // The first count is the full length; the second leaves out the prefix found by
            // countPrefixBytes and one more byte, so length 100 with a 5-byte prefix gives 94.
            int length2 = countPrefixBytes(increments, length);
            mImageTransferState.incrementBytesTransferred(length, length - length2 - 1);
        }
        catch (KduException e)
        {
            recordAndThrow(new StreamingImageException(e));
        }
    }

    // Returns the number of leading bytes up to and including the third byte with its high bit set
    private static int countPrefixBytes(byte[] buffer, int length)
    {
        int count = 0;
        int size = 0;
        // Stops after the third matching byte or at length: bytes 05 81 02 90 A0 give 5, and with
        // fewer than three matches the whole length is returned.
        while ((size < length) && (count < 3))
        {
            // Java bytes are signed, so a negative value is a byte with its high bit set, 0x80 to
            // 0xFF.
            if (buffer[size] < 0)
            {
                count++;
            }
            size++;
        }
        return size;
    }

    @Override public boolean isReleased()
    {
        // True only once close has got past mCache.Close; if Close throws, the field stays set.
        return mCache == null;
    }

    @Override public boolean isOpen()
    {
        // Must be called from a particular thread
        checkThread();

        boolean isOpen = false;
        try
        {
            // Both must be non-null: the codestream is null before finishHeaderPhase, and close
            // nulls both.
            if ((mCache != null) && (mCodestream != null))
            {
                isOpen = mCache.Is_open() && mCodestream.Exists();
            }
        }
        catch (KduException e)
        {
            // Closed already - fall through to isOpen = false;
        }
        return isOpen;
    }

    @Override
    public void decompressImage(WritableImageBuffer buffer, int componentCount, double multiplier, double offset)
        throws StreamingImageException
    {
        checkState();
        
        if (!isOpen())
        {
            throw new StreamingImageException("Kdu codestream is not open");
        }

        // Geometry is read again from the codestream on every call rather than taken from the
        // constructor.
        ImageSampleModel imageSampleModel = getCodestreamSampleModel();
        
        int fullWidth = imageSampleModel.getImageWidth();
        int fullHeight = imageSampleModel.getImageHeight();
        int imageSize = fullWidth * fullHeight;
        int cacheComponents = imageSampleModel.getNumberOfImageComponents();

        int bytesPerSample;
        // Matching counts give one sample per component; a single-component cache feeding a
        // 3-component buffer passes bytesPerSample 3 to the buffer.
        if (cacheComponents == componentCount)
        {
            bytesPerSample = 1;
        }
        else if (cacheComponents == 1)
        {
            bytesPerSample = componentCount;
        }
        else
        {
            recordAndThrow(new StreamingImageException("Mismatch in number of components: Cache has " + cacheComponents
                + ", image has " + componentCount));
            bytesPerSample = componentCount; // Unreachable
        }

        // For 512 x 512 with one cache component and componentCount 3 this is 262144 x 1 x 3 =
        // 786432, and any other buffer size is rejected.
        int size = imageSize * cacheComponents * bytesPerSample;
        if (buffer.size() != size)
        {
            recordAndThrow(new StreamingImageException("Incorrect image buffer size = " + buffer.size() + ", expected "
                + fullWidth + " x " + fullHeight + " x " + componentCount + " x " + bytesPerSample));
        }

        Kdu_tile tile = null;
        Kdu_pull_ifc[] pixelSource = new Kdu_pull_ifc[cacheComponents];
        for (int i = 0; i < cacheComponents; ++i)
        {
            pixelSource[i] = null;
        }
        Kdu_sample_allocator sampleAllocator = null;
        Exception closeException = null;
        try
        {
            // Component 0's depth alone sets the level shift and clamp range used for every
            // component.
            int bitDepth = mCodestream.Get_bit_depth(0);
            if (bitDepth > MAXIMUM_BIT_DEPTH)
            {
                recordAndThrow(new StreamingImageException("Cannot handle bit depths > " + MAXIMUM_BIT_DEPTH));
            }
            Kdu_coords coord = new Kdu_coords();
            coord.Set_x(0);
            coord.Set_y(0);
            // Tile (0,0) covers the whole image because the cache was opened with exactly one
            // tile; the size check below confirms this.
            tile = mCodestream.Open_tile(coord);
            // YCC conversion needs at least three components, and only the first three are
            // converted.
            boolean ycc = (cacheComponents >= 3) && tile.Get_ycc();

            sampleAllocator = new Kdu_sample_allocator();
            Kdu_tile_comp[] tileComponent = new Kdu_tile_comp[cacheComponents];
            Kdu_line_buf[] lineBuffer = new Kdu_line_buf[cacheComponents];
            Kdu_dims refDimensions = null;

            for (int c = 0; c < cacheComponents; c++)
            {
                tileComponent[c] = tile.Access_component(c);
                // The reversible flag goes to Pre_create so the line buffer matches the
                // component's sample representation; usesShorts stays false, giving 32-bit
                // samples.
                boolean reversible = tileComponent[c].Get_reversible();
                boolean usesShorts = false;
                // With no argument this gives the component's highest resolution, which is the
                // full-size image.
                Kdu_resolution resolution = tileComponent[c].Access_resolution();
                Kdu_dims dimensions = new Kdu_dims();
                resolution.Get_dims(dimensions);
                if (c == 0)
                {
                    refDimensions = dimensions;
                    int tileWidth = dimensions.Access_size().Get_x();
                    int tileHeight = dimensions.Access_size().Get_y();
                    // A 256 x 256 tile against a 512 x 512 codestream, for example, fails here.
                    if ((tileWidth != fullWidth) || (tileHeight != fullHeight))
                    {
                        recordAndThrow(new StreamingImageException(
                            "Tile dimensions must match the codestream dimensions: tile width = " + tileWidth
                                + ", tile height = " + tileHeight + " codestream width = " + fullWidth
                                + " codestream height = " + fullHeight));
                    }
                }
                else
                {
                    if (!dimensions.Equals(refDimensions))
                    {
                        recordAndThrow(
                            new StreamingImageException("All image components must have the same dimensions"));
                    }
                }
                lineBuffer[c] = new Kdu_line_buf();
                // Pre_create only reserves space in the allocator, Finalize then allocates it all
                // at once, and Create may only come after that, which is why the three steps run
                // in separate passes.
                lineBuffer[c].Pre_create(sampleAllocator, fullWidth, reversible, usesShorts);

                // A highest resolution at level 0 means there are no wavelet levels, so subband 0
                // is decoded directly; otherwise Kdu_synthesis runs the inverse transform.
                if (resolution.Which() == 0)
                {
                    pixelSource[c] = new Kdu_decoder(resolution.Access_subband(0), sampleAllocator, usesShorts);
                }
                else
                {
                    pixelSource[c] = new Kdu_synthesis(resolution, sampleAllocator, usesShorts);
                }
            }

            sampleAllocator.Finalize();

            for (int c = 0; c < cacheComponents; c++)
            {
                lineBuffer[c].Create();
            }

            for (int row = 0; row < fullHeight; row++)
            {
                for (int c = 0; c < cacheComponents; c++)
                {
                    // Each Pull yields the next row of one component, so every component is pulled
                    // for a row before conversion and copying.
                    pixelSource[c].Pull(lineBuffer[c], true);
                }

                if (ycc)
                {
                    // Converts the first three line buffers to RGB in place, before any samples
                    // are read out.
                    Kdu_global.Kdu_convert_ycc_to_rgb(lineBuffer[0], lineBuffer[1], lineBuffer[2], -1);
                }

                int[] decodedSamplesInt = new int[fullWidth];
                // Decoded samples are centred on zero; with bitDepth 12, levelShift is 2048 and
                // max is 4095, so -2048 maps to 0 and 2047 maps to 4095.
                int levelShift = 1 << (bitDepth - 1);
                int max = (1 << bitDepth) - 1;
                int min = 0;
                // The rounding step is skipped when multiplier and offset give the identity.
                boolean transform = (multiplier != 1.0) || (offset != 0.0);
                short samplesPerLine[] = new short[cacheComponents * fullWidth];
                short outputBuffer[] = samplesPerLine;
                for (int c = 0; c < cacheComponents; c++)
                {
                    int nsamples = lineBuffer[c].Get_width();
                    lineBuffer[c].Get_ints(decodedSamplesInt, 0, nsamples);
                    for (int x = 0; x < nsamples; x++)
                    {
                        int i = decodedSamplesInt[x] + levelShift;
                        if (transform)
                        {
                            // Applied after the level shift and before clamping: with multiplier 2
                            // and offset 0, 3000 becomes 6000 and is clamped to 4095 at 12 bits.
                            i = (int)Math.round((i * multiplier) + offset);
                        }
                        if (i > max)
                        {
                            i = max;
                        }
                        if (i < min)
                        {
                            i = min;
                        }
                        // Samples are interleaved by pixel, so with 3 components, pixel 2
                        // component 1 lands at index 7.
                        outputBuffer[(x * cacheComponents) + c] = (short)i;
                    }
                }
                // Row r starts at r x fullWidth x cacheComponents x bytesPerSample in the output
                // buffer, matching the size checked above.
                buffer.setImagePixels(outputBuffer, row * fullWidth * cacheComponents * bytesPerSample,
                    fullWidth * cacheComponents * bytesPerSample, bytesPerSample);

            }
        }
        catch (KduException e)
        {
            recordAndThrow(new StreamingImageException(e));
        }
        finally
        {
            // Cleanup runs whether decoding succeeded or failed, and each failure is caught so the
            // remaining resources are still released.
            for (int i = 0; i < cacheComponents; i++)
            {
                try
                {
                    if (pixelSource[i] != null)
                    {
                        pixelSource[i].Destroy();
                    }
                }
                catch (KduException e)
                {
                    closeException = e;
                }
            }
            try
            {
                if (tile != null)
                {
                    tile.Close();
                }
            }
            catch (KduException e)
            {
                closeException = e; // Only report the last exception
            }
            if (sampleAllocator != null)
            {
                sampleAllocator.finalize();
            }

            // Throw exceptions after freeing resources above
            if (closeException != null)
            {
                // Thrown from finally, so it replaces any exception still leaving the try block,
                // although recordAndThrow keeps whichever error was recorded first.
                recordAndThrow(new StreamingImageException(closeException.toString()));
            }
        }
    }

    @Override public void serializeImage(ByteBuffer dest)
    {
        throw new UnsupportedOperationException();
    }

    public void setImageComplete()
    {
        mImageTransferState.setImageComplete();
    }

    @Override public boolean isStreamingComplete()
    {
        return mImageTransferState.isRoiComplete();
    }

    public void setRoiComplete(RegionOfInterest roi) throws StreamingImageException
    {
        mImageTransferState.setRoiComplete(roi);
    }

    @Override public boolean haveRoiRequest()
    {
        if (!mFinishedHeaderPhase)
        {
            // Need ROI to ensure image update. Can't proceed without finishing header phase.
            return false;
        }
        else
        {
            return mImageTransferState.haveRoiRequest();
        }
    }

    public boolean needImageUpdate()
    {
        return mImageTransferState.needImageUpdate();
    }

    @Override public double getImageQuality()
    {
        return mImageTransferState.getImageQuality();
    }

    @Override public double getCompressionFraction()
    {
        return mImageTransferState.getCompressionFraction(mUncompressedImageSize);
    }

    @Override public long getBytesTransferred()
    {
        return mImageTransferState.getTotalBytesTransferred();
    }

    @Override public double getBytesRequested()
    {
        // -1 means no estimate: the compressed size is 1 or less, or no codestream exists because
        // finishHeaderPhase has not run or close has.
        if ((getImageCompressedSize() <= 1) || (mCodestream == null))
        {
            return -1;
        }
        else
        {
            return mImageTransferState.getBytesRequested(mUncompressedImageSize);
        }
    }

    public void updateThresholdForNextUpdate()
    {
        mImageTransferState.updateThresholdForNextUpdate();
    }

    @Override public int serializeRoi(byte[] dest, int length) throws StreamingImageException
    {
        return mImageTransferState.serializeRoi(dest, length);
    }

    @Override public void requestFullImage()
    {
        // Requests the full width, height and component count of the sample model given to the
        // constructor.
        mImageTransferState.setRoi(0, 0, getImageWidth(), getImageHeight(), getImageNumberOfComponents(), 0, 1.0);
    }

    @Override public void close() throws StreamingImageException
    {
        // Must be called from a particular thread
        checkThread();

        // close skips checkException, so an instance with a recorded error can still be released.
        Exception closeException = null;

        // The transfer state is closed first, before any Kakadu call can fail.
        mImageTransferState.close();

        try
        {
            // The codestream is destroyed before its cache is closed because it was created on
            // that cache.
            if ((mCodestream != null) && mCodestream.Exists())
            {
                mCodestream.Destroy();
                mCodestream = null;
            }
        }
        catch (KduException e)
        {
            closeException = e;
        }

        try
        {
            if (mCache != null)
            {
                mCache.Close();
                mCache = null;
            }
        }
        catch (KduException e)
        {
            closeException = e;
        }

        // If both steps fail, only the cache error is reported, and the field of a failed step
        // stays set.
        if (closeException != null)
        {
            throw new StreamingImageException(closeException.toString());
        }
    }

    private void checkState() throws StreamingImageException
    {
        checkThread();
        checkException();
    }

    private void checkException() throws StreamingImageException
    {
        StreamingImageException streamingImageException = (StreamingImageException)mException.get();
        if (streamingImageException != null)
        {
            throw streamingImageException;
        }
    }

    private void recordAndThrow(StreamingImageException streamingImageException) throws StreamingImageException
    {
        // Always throws the exception it is given, but only the first one ever passed is stored,
        // so later checkState calls rethrow that first error.
        mException.compareAndSet(null, streamingImageException);
        throw streamingImageException;
    }
}
