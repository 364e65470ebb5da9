package MelvaVo;

import Viewer.Imaging.Dataset.PixelArray;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.dicomtools.PixelDataDecoding;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.SampleSource;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.waveletclient.WritableImageBuffer;
import com.syrobex.tools.lib.math.DoubleRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The data of one image of a series: its pixels (16-bit samples, allocated on first use), its
 * load state and its category flags. The load state is kept in a ViewTransformState: pan x is the
 * quality fraction reached (1.0 or more is complete), pan y the intercept, inverted whether the
 * image is viewed (its stream committed), zoom the bytes wanted and last updated the bytes received.
 * The pixels are guarded by a read/write lock. Subclasses decide where the pixels come from.
 */
public class CachedImage implements WritableImageBuffer
{
    //: Image data of no image: no pixels, nothing to load.
    public static final CachedImage EMPTY = new CachedImage(null, null, 0, 0);

    /**
     * A single daemon thread: tasks run one at a time in submission order, shared by all images,
     * and the thread does not keep the JVM alive.
     */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CachedImage tasks");
        thread.setDaemon(true);
        return thread;
    });

    private final ImageSeriesView cache;
    private ImageId imageId;
    private final int width;
    private final int height;
    private final int samplesPerPixel;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ViewTransformState viewState = new ViewTransformState();
    private final OptionFlags flags = new OptionFlags();
    private ShortPixelBuffer pixels = null;
    private boolean loaded = false;
    private int tokens = 0;

    public CachedImage(ImageSeriesView cache, ImageId imageId)
    {
        // Width and height come from the series parameters, so cache must not be null here.
        this(cache, imageId, getWidthFor(cache, imageId), getHeightFor(cache, imageId));
    }

    public CachedImage(ImageSeriesView cache, ImageId imageId, int width, int height)
    {
        this.cache = cache;
        this.imageId = imageId;
        this.width = width;
        this.height = height;
        // With no cache, as for EMPTY, one sample per pixel is assumed. EMPTY's 0×0 size then
        // gives size() 0, so it never gets pixels.
        this.samplesPerPixel = (cache == null) ? 1 : parametersOf(cache, imageId).getNumberOfComponents();
    }

    private static ImageParameters parametersOf(ImageSeriesView cache, ImageId imageId)
    {
        return cache.getSeries().getImageParameters(imageId);
    }

    public static int getWidthFor(ImageSeriesView cache, ImageId imageId)
    {
        return parametersOf(cache, imageId).getWidth();
    }

    public static int getHeightFor(ImageSeriesView cache, ImageId imageId)
    {
        return parametersOf(cache, imageId).getHeight();
    }

    /**
     * True when the image reached the given quality fraction, or is complete.
     */
    public static boolean hasReachedTarget(CachedImage image, double fraction)
    {
        // Fractions above 1.0 are capped, so a complete image counts as reaching any target: a
        // fraction of 1.5 needs only pan x 1.0.
        return image.getViewState().getPanX() >= Math.min(fraction, 1.0);
    }

    public ImageId getImageId()
    {
        return imageId;
    }

    //: a computed image serves the image its cache was asked for last (PixelSourceFactory)
    void setImageId(ImageId imageId)
    {
        this.imageId = imageId;
    }

    public ImageSeriesView getCache()
    {
        return cache;
    }

    public OptionFlags getFlags()
    {
        return flags;
    }

    public ViewTransformState getViewState()
    {
        return viewState;
    }

    public int getPixelCount()
    {
        return width * height;
    }

    public int getSamplesPerPixel()
    {
        return samplesPerPixel;
    }

    //: size of the pixels in bytes, two per sample
    public long getSize()
    {
        // 2L makes the product long. For example, 4096×4096×3 samples is 50,331,648 samples, which
        // is 100,663,296 bytes.
        return 2L * size();
    }

    //: the size in bytes of the image as it was streamed
    public long getCompressedSize()
    {
        return viewState.getLastUpdated();
    }

    //: zoom the image is shown at when it is loaded: 1, full resolution
    public double getZoomFactor()
    {
        return 1.0;
    }

    //==========================================================================
    // Lock

    public Lock readLock()
    {
        return lock.readLock();
    }

    public Lock writeLock()
    {
        return lock.writeLock();
    }

    //: does the current thread hold the read (true) or the write (false) lock
    public boolean hasLock(boolean read)
    {
        // Both checks concern only the current thread, not other threads holding the lock.
        return read ? lock.getReadHoldCount() > 0 : lock.isWriteLockedByCurrentThread();
    }

    //: does the current thread hold the write (true) or any (false) lock
    public boolean isLocked(boolean write)
    {
        return write ? hasLock(false) : isLocked();
    }

    public boolean isLocked()
    {
        return hasLock(true) || hasLock(false);
    }

    //==========================================================================
    // Pixels

    public ShortPixelBuffer getPixelBuffer()
    {
        return pixels;
    }

    public boolean isAllocated()
    {
        return pixels != null && pixels.isAllocated();
    }

    public boolean isUsable()
    {
        return isAllocated();
    }

    public boolean isLoaded()
    {
        return loaded && isAllocated();
    }

    public void initialize()
    {
        // The write lock cannot be taken while this thread holds only the read lock.
        // ReentrantReadWriteLock does not upgrade, so the call would wait forever. The same
        // applies to every method that calls initialize().
        writeLock().lock();
        try
        {
            // An image of size 0 never gets a buffer, so it never counts as allocated.
            if (pixels == null && getSize() > 0)
            {
                // PixelArray is sized in samples, not bytes.
                pixels = new PixelArray(size());
            }
            if (pixels != null)
            {
                pixels.allocate();
            }
        }
        finally
        {
            writeLock().unlock();
        }
    }

    public void initializeWithMemory()
    {
        initialize();
    }

    //: bring the pixels into memory
    public void load()
    {
        initialize();
    }

    //: new data for the image is on its way: it reads as not loaded until it is loaded again
    public void markUpdating()
    {
        writeLock().lock();
        try
        {
            loaded = false;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    public boolean tryAllocate(boolean highPriority)
    {
        initialize();
        return isAllocated();
    }

    public boolean tryLoadNow()
    {
        return true;
    }

    public void requestRetry()
    {
    }

    public void loadIfUnread()
    {
    }

    public boolean isNotUnread()
    {
        return true;
    }

    public void register()
    {
    }

    //: free the pixels; the image keeps its state and can be loaded again
    public void release()
    {
        writeLock().lock();
        try
        {
            if (pixels != null)
            {
                pixels.release();
                // Dropped so the next initialize() creates a fresh buffer. The view state is kept,
                // so the load progress survives.
                pixels = null;
            }
            loaded = false;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    public void dispose()
    {
        release();
    }

    //: a discarded image is kept out of cache writes
    public boolean isDiscarded()
    {
        return false;
    }

    //: back to no image data: black pixels and no quality reached
    public void reset()
    {
        writeLock().lock();
        try
        {
            if (isAllocated())
            {
                // An unallocated image is not allocated just to be cleared.
                pixels.fill((short) 0);
            }
            loaded = false;
            viewState.reset();
        }
        finally
        {
            writeLock().unlock();
        }
    }

    public PixelImageBuffer getPreview()
    {
        return null;
    }

    /**
     * Stores one frame: the stream part of the data is decoded when compressed, and its
     * samples (8 or 16 bit) are written to the pixels.
     */
    public void loadFrame(ByteBuffer data, PixelDataDecoding.PixelDataDecoder decoder, int frameNumber, long streamStart, int streamLength, boolean isCompressed, boolean isBigEndian)
    {
        // Decoding happens before any lock is taken, so readers are not held up during
        // decompression.
        int count = size();
        short[] samples = decodeSamples(data, decoder, count, isCompressed, isBigEndian, "frame " + frameNumber + " of " + imageId);
        initialize();
        writeLock().lock();
        try
        {
            // The frame always fills the buffer from sample 0.
            pixels.setPixelValues(samples, 0, 0, count);
            loaded = true;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    //: the count samples (8 or 16 bit) of a frame, decoded first when compressed
    static short[] decodeSamples(ByteBuffer data, PixelDataDecoding.PixelDataDecoder decoder, int count, boolean isCompressed, boolean isBigEndian, String description)
    {
        byte[] bytes = new byte[data.remaining()];
        // duplicate() leaves the caller's buffer position unchanged. Only the remaining bytes are
        // copied.
        data.duplicate().get(bytes);
        try
        {
            if (isCompressed)
            {
                bytes = decoder.decode(bytes);
            }
        }
        catch (IOException | DicomException e)
        {
            // Decoding failures are rethrown unchecked, with the frame and image named in the
            // message.
            throw new IllegalStateException("Cannot decode " + description, e);
        }
        short[] samples = new short[count];
        // Fewer than two bytes per sample means 8-bit data, and each byte is zero-extended. For a
        // count of 4, 6 bytes give 4 samples of 0..255 and the rest is unused. For a count of 4, 3
        // bytes leave the last sample 0.
        if (bytes.length < 2 * count)
        {
            for (int i = 0; i < count && i < bytes.length; i++)
            {
                samples[i] = (short) (bytes[i] & 0xFF);
            }
        }
        else
        {
            // Exactly count samples are read, and extra bytes are ignored.
            ByteBuffer.wrap(bytes).order(isBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        }
        return samples;
    }

    public int getSample(int index)
    {
        readLock().lock();
        try
        {
            // The pixels must be allocated. The mask reads samples as unsigned, so a stored
            // (short) -1 gives 65535.
            return getPixelBuffer().getPixel(index) & ShortPixelBuffer.UNSIGNED_SHORT_MASK;
        }
        finally
        {
            readLock().unlock();
        }
    }

    public int getPixelValue(int index)
    {
        return getSample(index);
    }

    //: count samples from sample start into target[0..count)
    public void readPixels(short[] target, int start, int count)
    {
        readLock().lock();
        try
        {
            getPixelBuffer().getPixelValues(start, target, 0, count);
        }
        finally
        {
            readLock().unlock();
        }
    }

    public void copyPixels(int srcX, int srcY, int[] dest, int offset, int width, int height, int channel)
    {
        readLock().lock();
        try
        {
            getPixelBuffer().copyPixelsToInt(srcX, srcY, dest, offset, width, height, channel);
        }
        finally
        {
            readLock().unlock();
        }
    }

    //: the range of the sample values
    public DoubleRange getRange()
    {
        DoubleRange range = new DoubleRange();
        // Copies the whole image, one sample per pixel component, under a single read lock.
        short[] samples = new short[size()];
        readPixels(samples, 0, samples.length);
        for (short sample : samples)
        {
            range.updateRange(sample & ShortPixelBuffer.UNSIGNED_SHORT_MASK);
        }
        return range;
    }

    //: the number of samples
    @Override
    public int size()
    {
        // Pixels times components. For example, 512×512 with 3 components gives 786,432 samples.
        return getPixelCount() * samplesPerPixel;
    }

    //: a decoded stream writes its rows here; offset and length count units of unitsPerSample each
    @Override
    public void setImagePixels(short[] imagePixels, int offset, int length, int unitsPerSample)
    {
        initialize();
        writeLock().lock();
        try
        {
            // Offset and length are divided down to samples, and any remainder is dropped. With
            // unitsPerSample 2, offset 10 and length 8 write 4 samples starting at sample 5.
            getPixelBuffer().setPixelValues(imagePixels, 0, offset / unitsPerSample, length / unitsPerSample);
            loaded = true;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    //: read the first numSamples samples
    public SampleSource getSampleSource(final long numSamples)
    {
        return new SampleSource()
            {
                @Override
                public int numSamples()
                {
                    return (int) numSamples;
                }

                @Override
                public void getSamples(short[] samples, int startOffset, int count)
                {
                    readPixels(samples, startOffset, count);
                }
            };
    }

    //: write numSamples samples; the image counts as loaded afterwards
    public SampleSink createSink(final long numSamples)
    {
        // Pixels are allocated when the sink is made, not on each putSamples call.
        initialize();
        return new SampleSink()
            {
                @Override
                public int numSamples()
                {
                    return (int) numSamples;
                }

                @Override
                public void putSamples(short[] samples, int startOffset, int count)
                {
                    writeLock().lock();
                    try
                    {
                        // Source samples start at index 0 and are written from startOffset onward.
                        pixels.setPixelValues(samples, 0, startOffset, count);
                        loaded = true;
                    }
                    finally
                    {
                        writeLock().unlock();
                    }
                }
            };
    }

    //==========================================================================
    // Tokens and tasks

    public synchronized boolean isUnreferenced()
    {
        return tokens == 0;
    }

    //: keep the pixels while the token is held
    public synchronized Object acquireToken()
    {
        // Only a count is kept. The returned object is a marker, and any non-null object releases
        // one token.
        tokens++;
        return new Object();
    }

    public synchronized void releaseToken(Object token)
    {
        // A null token is ignored, and the count never drops below zero.
        if (token != null && tokens > 0)
        {
            tokens--;
        }
    }

    //: run with the pixels in memory, under the read or the write lock
    public void runWhenAllocated(Runnable runnable, boolean useReadLock)
    {
        // Allocates before taking the chosen lock, because initialize() takes the write lock
        // itself.
        initialize();
        Lock held = useReadLock ? readLock() : writeLock();
        held.lock();
        try
        {
            runnable.run();
        }
        finally
        {
            held.unlock();
        }
    }

    //: run later, on the image task thread
    public void enqueue(Runnable runnable)
    {
        TASKS.execute(runnable);
    }

    @Override
    public String toString()
    {
        return "CachedImage: " + imageId;
    }
}
