/*
 * A JPEG arrives in one piece: transferData stores the whole compressed payload, and having it is
 * what counts as streaming complete, so quality and transferred bytes jump from 0 to full at once.
 * decompressImage decodes the stored bytes with the DICOM pixel-data decoder and writes them row
 * by row into the shared buffer, while serializeImage copies the raw compressed bytes out. close
 * drops the payload, after which both calls fail the image-data check. ROI requests are not
 * supported: haveRoiRequest is false and serializeRoi writes nothing.
 */
package com.syrobex.lib.waveletclient;

import com.garberex.dicom.DicomException;
import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.PixelDataDecoding;
import com.syrobex.lib.dicomtools.PixelDataDecoding.PixelDataDecoder;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImageSampleModel;
import com.syrobex.lib.j2cprotocol.ImageFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Extends the abstract incoming streaming image for the decompression of a JPEG currently received from a wavelet
 * server.
 *
 */
public class JpegIncomingStreamingImage extends AbstractIncomingStreamingImage {
    /**
     * Volatile because transferData and close write these fields while other threads read them
     * through the status getters.
     */
    private volatile byte[] mCompressedImageData = null;
    private volatile boolean mClosed = false;

    public JpegIncomingStreamingImage(ImageId imageId, ImageSampleModel sampleModel, long uncompressedSize) {
        super(imageId, ImageFormat.JPEG, sampleModel, uncompressedSize);
    }

    @Override
    public double getImageQuality() {
        return isStreamingComplete() ? 1d : 0d;
    }

    @Override
    public double getCompressionFraction() {
        return 1d;
    }

    @Override
    public long getBytesTransferred() {
        // Reports nothing until the payload is present, then the whole compressed size at once.
        return isStreamingComplete() ? getImageCompressedSize() : 0L;
    }

    @Override
    public double getBytesRequested() {
        return getImageCompressedSize();
    }

    @Override
    public boolean isStreamingComplete() {
        return mCompressedImageData != null;
    }

    @Override
    public void requestFullImage() {
        // Nothing to do in this case.
    }

    @Override
    public boolean isReleased() {
        return mClosed;
    }

    @Override
    public boolean isOpen() {
        return !isReleased();
    }

    @Override
    public void decompressImage(WritableImageBuffer sharedBuffer, int offset, double faderWidth, double faderCenter)
            throws StreamingImageException {
        checkThread();
        checkImageData();
        // Only the identity transform (width 1, center 0) is accepted, since decoded bytes are
        // copied without normalization.
        checkTransform(faderWidth, faderCenter);
        checkTargetDecompressionBuffer(sharedBuffer);

        PixelDataDecoder decoder =
                PixelDataDecoding.getPixelDataDecoder(getImageFormat().getDicomTransferSyntax(), getImageWidth(),
                        getImageHeight());
        try {
            byte[] data = decoder.decode(mCompressedImageData);
            setImagePixels(data, sharedBuffer, offset);
        } catch (IOException e) {
            throw new StreamingImageException("Error decompressing JPEG image", e);
        } catch (DicomException e) {
            throw new StreamingImageException("Error decompressing JPEG image", e);
        }
    }

    /**
     * The decoded array must hold exactly width * height * components bytes. Each row copies
     * offset * width samples, masking each byte to 0..255 so a signed byte such as -56 becomes
     * 200. E.g. width 512 and offset 3 give a 1536-sample row, and row 2 starts at index 3072.
     */
    private void setImagePixels(byte[] imageData, WritableImageBuffer sharedBuffer, int offset) {
        Preconditions.checkArgument(imageData.length == computeUncompressedImageSize());
        short[] scanline = new short[offset * getImageWidth()];
        int scanlineStride = scanline.length;
        for (int scanner = 0; scanner < getImageHeight(); scanner++) {
            int scanlineStart = scanner * scanlineStride;
            for (int i = 0; i < scanline.length; i += offset) {
                for (int j = 0; j < offset; j++) {
                    scanline[i + j] = (short) (imageData[scanlineStart + i + j] & 0xff);
                }
            }
            sharedBuffer.setImagePixels(scanline, scanlineStart, scanlineStride, 1);
        }
    }

    private void checkTransform(double faderWidth, double faderCenter) throws StreamingImageException {
        if (faderWidth != 1d || faderCenter != 0d) {
            throw new StreamingImageException("Unsupported normalization transform");
        }
    }

    private void checkTargetDecompressionBuffer(WritableImageBuffer sharedBuffer) throws StreamingImageException {
        // The buffer must hold at least width * height * components samples.
        if (sharedBuffer.size() < computeUncompressedImageSize()) {
            throw new StreamingImageException("Specified byte buffer does not have enough remaining bytes");
        }
    }

    private int computeUncompressedImageSize() {
        return getImageWidth() * getImageHeight() * getImageNumberOfComponents();
    }

    @Override
    public void serializeImage(ByteBuffer buffer) throws StreamingImageException {
        checkThread();
        checkImageData();
        checkTargetSerializationBuffer(buffer);

        // Copies the compressed bytes as received; the decoder is not involved.
        buffer.put(mCompressedImageData);
    }

    private void checkTargetSerializationBuffer(ByteBuffer buffer) throws StreamingImageException {
        if (buffer.remaining() < mCompressedImageData.length) {
            throw new StreamingImageException("Specified byte buffer does not have enough remaining bytes");
        }
    }

    private void checkImageData() throws StreamingImageException {
        if (!isStreamingComplete()) {
            throw new StreamingImageException("Attempted to access image data before it being transferred "
                    + "or after the image has been closed");
        }
    }

    @Override
    public boolean haveRoiRequest() {
        return false;
    }

    @Override
    public int serializeRoi(byte[] buffer, int offset) throws StreamingImageException {
        return 0;
    }

    /**
     * The array is stored as given, not copied; JpegImageTask passes its own private copy.
     */
    public void transferData(byte[] data) {
        checkThread();
        mCompressedImageData = data;
    }

    @Override
    public void close() {
        // Clearing the payload also makes isStreamingComplete false, so later decode or serialize
        // calls fail.
        mCompressedImageData = null;
        mClosed = true;
    }
}
