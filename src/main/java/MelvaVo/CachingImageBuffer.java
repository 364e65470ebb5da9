/*
 * Manages one image's pixel buffer that is allocated lazily. Memory comes from the memory manager
 * returned by AccessControl.getMemoryManager(), and the image content comes from an
 * ImageLoadHandler. The state field moves between NO_IMAGE_DATA, UNREAD_CACHE, INITIALIZED and
 * DISPOSED under the read/write locks inherited from CachedImage. Callers that need pixels go
 * through runWhenAllocated or acquireToken. These run at once if the buffer is allocated;
 * otherwise they enqueue a task that asks the memory manager to allocate, trying up to 100 times.
 * Compressed frames passed to loadFrame are kept as a PendingDecode and decoded during initialize;
 * while a decode is pending, allocation uses WORKING_POOL instead of MAIN_POOL.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.PixelDataDecoding;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;

/**
 * Image buffer whose memory is handed out by the memory manager and whose
 * pixel data is loaded on demand through an image load handler.
 */
public class CachingImageBuffer extends CachedImage
{
    /**
     * 5 * 1024 * 1024 = 5,242,880; setState marks the buffer INVALID when it enters UNREAD_CACHE
     * with getSize() above this.
     */
    private static final int LARGE_BUFFER_THRESHOLD = 5 * 1024 * 1024;

    private final ImageLoadHandler bufferManager;
    
    /**
     * Holds the tokens handed to readers through acquireToken; isUnreferenced reports whether this
     * pool is empty.
     */
    private final WeakTokenPool dataHolder = new WeakTokenPool();
    private BufferState state;
    /**
     * Volatile because it is set by requestRetry and cleared by successful loads or decodes;
     * tryLoad consumes it under the write lock.
     */
    private volatile boolean needsRetry;
    private Validity validity = Validity.VALID;
    private PixelImageBuffer previewBuffer;
    /**
     * True until the first initialize completes; setPreview accepts a preview only while this is
     * still true.
     */
    private boolean fresh = true;
    /**
     * A compressed frame waiting to be decoded; while it is non-null, requestRetry does nothing
     * and selectPool returns WORKING_POOL.
     */
    private PendingDecode pendingDecode = null;

    private final TimeSource loader;

    public CachingImageBuffer(ImageSeriesView cache, ImageLoadHandler bufferManager, TimeSource loader, ImageId imageId, int width, int height)
    {
        super(cache, imageId, width, height);
        this.bufferManager = bufferManager;
        this.loader = loader;
        state = BufferState.NO_IMAGE_DATA;
        needsRetry = false;
    }

    /**
     * Uses the cache both as the series view and as the load handler, and takes the width and
     * height from the cache for this image id.
     */
    public CachingImageBuffer(SeriesImageCache cache, TimeSource loader, ImageId imageId)
    {
        this(cache, cache, loader, imageId, getWidthFor(cache, imageId), getHeightFor(cache, imageId));
    }

    @Override
    public boolean isUsable()
    {
        // INVALID overrides every state. Because && binds tighter than ||, the result is true for
        // INITIALIZED with a usable superclass, or for UNREAD_CACHE whatever the superclass says.
        if (validity == Validity.INVALID)
        {
            return false;
        }
        return state == BufferState.INITIALIZED && super.isUsable() || state == BufferState.UNREAD_CACHE;
    }

    public void markValid()
    {
        try
        {
            writeLock().lock();
            validity = Validity.VALID;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    @Override
    public void initializeWithMemory()
    {
        // Announces getSize() pending bytes to the memory manager while initialize runs; an
        // OutOfMemoryError is swallowed, so the pending count is set back to 0 in that case too.
        AccessControl.getMemoryManager().setPendingBytes(getSize());
        try
        {
            initialize();
        }
        catch (OutOfMemoryError e)
        {
            // ignored, the pending bytes are reset below
        }
        AccessControl.getMemoryManager().setPendingBytes(0L);
    }

    @Override
    public void initialize()
    {
        try
        {
            writeLock().lock();
            // Returning early makes repeated calls harmless; the finally block still releases the
            // lock.
            if (isAllocated())
            {
                return;
            }

            // The superclass sets up first and the pixels are filled next, and only then is the
            // buffer registered with a pool. A decode still pending at that point places it in
            // WORKING_POOL.
            super.initialize();

            initializeEmpty();

            AccessControl.getMemoryManager().allocate(this, selectPool());
            validity = Validity.VALID;
            // Once full-resolution data exists, the preview is released and fresh is cleared, so
            // any later setPreview call returns false.
            if (previewBuffer != null)
            {
                previewBuffer.release();
                previewBuffer = null;
            }
            fresh = false;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    @Override
    public void register()
    {
        // The buffer is added to the memory manager before the handler is told about it.
        AccessControl.getMemoryManager().add(this);
        bufferManager.updateSeries(this);
    }

    @Override
    public void dispose()
    {
        try
        {
            writeLock().lock();
            super.dispose();
            // DISPOSED stops later work: scheduleRun returns early, requestRetry ignores calls and
            // isDiscarded reports true.
            state = BufferState.DISPOSED;
            bufferManager.removeSeries(this);
            if (pendingDecode != null)
            {
                pendingDecode.cancel(false);
            }
        }
        finally
        {
            writeLock().unlock();
        }
    }

    @Override
    public void loadIfUnread()
    {
        // A quick check under the read lock first; the state is checked again under the write lock
        // because another thread may change it in between.
        if (isNotUnread())
        {
            return;
        }

        try
        {
            writeLock().lock();
            if (state != BufferState.UNREAD_CACHE)
            {
                return;
            }

            // State is read again after addSeries because the handler may have moved it on; if it
            // is still UNREAD_CACHE, reset drops it to NO_IMAGE_DATA.
            bufferManager.addSeries(this);

            if (state == BufferState.UNREAD_CACHE)
            {
                reset();
            }
        }
        finally
        {
            writeLock().unlock();
        }
    }

    @Override
    public void reset()
    {
        try
        {
            writeLock().lock();
            // Clears superclass data, then goes through setState, so the validity rule there
            // applies as well.
            super.reset();
            setState(BufferState.NO_IMAGE_DATA);
        }
        finally
        {
            writeLock().unlock();
        }
    }

    @Override
    public boolean isNotUnread()
    {
        try
        {
            readLock().lock();
            return state != BufferState.UNREAD_CACHE;
        }
        finally
        {
            readLock().unlock();
        }
    }

    @Override
    public boolean tryAllocate(boolean highPriority)
    {
        if (isAllocated())
        {
            return true;
        }
        // Loading is allowed for high-priority requests, or when the image source already has this
        // image scheduled in its task queue.
        TransferQueue imageSource = getCache().getSeries().getImageSource();
        boolean canLoad = highPriority || imageSource.getTaskQueue().isScheduled(getImageId());
        // A one-element array lets the anonymous Runnable report its result; if runWhenReady only
        // enqueues the work, the array still holds false when it is returned.
        final boolean[] allocated = {false};
        runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                allocated[0] = isAllocated();
            }
        }, true, canLoad);
        return allocated[0];
    }

    private void initializeEmpty()
    {
        // Called from initialize while the write lock is held; loadIfUnread may first move the
        // state out of UNREAD_CACHE.
        loadIfUnread();
        ShortPixelBuffer buffer = getPixelBuffer();
        if (state == BufferState.INITIALIZED)
        {
            // For an INITIALIZED buffer, a pending compressed frame is tried first, and the
            // handler is asked only if that is absent or fails to complete.
            if (pendingDecode == null || !pendingDecode.tryComplete(this))
            {

                if (!loadFromSource())
                {
                    // With no data from either route, the pan is zeroed, the pixels are filled
                    // with black and the image source is told to unload the image.
                    getViewState().setPan(0.0d, 0.0d);
                    buffer.fill((short) 0); //Initialize buffer to black
                    getCache().getSeries().getImageSource().unloadImage(getImageId());
                }
                else
                {
                    // After the handler reports the frame loaded, a pending decode is tried as
                    // well when the buffer is allocated; only success clears the retry flag.
                    if (isAllocated() && (pendingDecode != null && pendingDecode.tryComplete(this)))
                    {
                        needsRetry = false;
                    }

                }
            }
            else
            {
                needsRetry = false;
            }
        }
        else
        {
            // Any state other than INITIALIZED, for example NO_IMAGE_DATA, just gets a black
            // buffer.
            buffer.fill((short) 0);  //Initialize buffer to black
        }
    }

    private boolean loadFromSource()
    {
        // The retry flag is cleared only when the handler reports the frame loaded; on failure it
        // is left as it was.
        boolean loaded = bufferManager.isFrameLoaded(this);
        if (loaded)
        {
            needsRetry = false;
        }
        return loaded;
    }

    /**
     * Asks the handler for the image again if a retry was requested;
     * the handler is queried while only the read lock is held.
     */
    private boolean tryLoad()
    {
        // Returns true when there is nothing to retry (buffer not allocated, or no retry
        // requested), and false when the state is not INITIALIZED.
        writeLock().lock();
        try
        {
            if (!isAllocated())
            {
                return true;
            }
            if (state != BufferState.INITIALIZED)
            {
                return false;
            }
            if (!needsRetry)
            {
                return true;
            }
            // The flag is consumed under the write lock, so two callers cannot both query the
            // handler for one request.
            needsRetry = false;
            // The read lock is taken before the write lock is released, so no writer can change
            // the buffer before containsSeries runs; it is released in the second finally.
            readLock().lock();
        }
        finally
        {
            writeLock().unlock();
        }

        try
        {
            return bufferManager.containsSeries(this);
        }
        finally
        {
            readLock().unlock();
        }
    }

    @Override
    public boolean tryLoadNow()
    {
        return tryLoad();
    }

    /**
     * Does nothing while a compressed frame is waiting to be decoded.
     */
    @Override
    public void requestRetry()
    {
        try
        {
            writeLock().lock();
            // Retries are ignored while a compressed frame waits or after disposal; otherwise the
            // state is forced to INITIALIZED so that the next tryLoad queries the handler.
            if (pendingDecode != null || state == BufferState.DISPOSED)
            {
                return;
            }
            needsRetry = true;
            state = BufferState.INITIALIZED;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    public void setState(BufferState state)
    {
        try
        {
            writeLock().lock();
            // Example: with getSize() of 6,000,000, which is above 5,242,880, entering
            // UNREAD_CACHE sets INVALID; only markValid, initialize or setPreview set VALID again.
            if (state == BufferState.UNREAD_CACHE && getSize() > LARGE_BUFFER_THRESHOLD)
            {
                validity = Validity.INVALID;
            }
            this.state = state;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    @Override
    public PixelImageBuffer getPreview()
    {
        try
        {
            readLock().lock();
            return previewBuffer;
        }
        finally
        {
            readLock().unlock();
        }
    }

    public boolean setPreview(PixelImageBuffer previewBuffer)
    {
        try
        {
            writeLock().lock();
            // The shift check runs before the fresh check, so a mismatched preview throws even
            // when it would otherwise just be refused.
            if (pixelValueShift() != previewBuffer.getTagX())
            {
                throw new IllegalArgumentException(String.format("Pixel value shift from preview image is different from pixel value shift from its corresponding full resolution image. Expected [%d] but was [%d].", pixelValueShift(), previewBuffer.getTagX()));
            }
            if (!fresh)
            {
                return false;
            }
            this.previewBuffer = previewBuffer;
            markValid();
            return true;
        }
        finally
        {
            writeLock().unlock();
        }
    }

    private int pixelValueShift()
    {
        return SeriesHeaderUtils.getPixelValueShift(getCache().getSeries().getSeriesHeader(), getImageId());
    }

    @Override
    public String toString()
    {
        return "CachingImageBuffer: " + getCache() + ", image " + getImageId();
    }

    @Override
    public boolean isUnreferenced()
    {
        boolean locked = false;
        try
        {
            // tryLock never blocks; when the lock is busy the buffer is reported as referenced.
            locked = readLock().tryLock();
            if (!locked)
            {
                return false;
            }
            return dataHolder.isEmpty();
        }
        finally
        {
            if (locked)
            {
                readLock().unlock();
            }
        }
    }

    @Override
    public Object acquireToken()
    {
        final Object[] token = {null};
        // The token is created inside the runnable, so null is returned if runWhenAllocated
        // returns before the runnable has run.
        runWhenAllocated(new Runnable()
        {
            @Override
            public void run()
            {
                token[0] = dataHolderOf(CachingImageBuffer.this).createToken();
            }
        }, true);
        return token[0];
    }

    @Override
    public void releaseToken(Object token)
    {
        // After the token is released, the memory manager is told that token counts changed.
        dataHolder.releaseToken(token);
        AccessControl.getMemoryManager().notifyTokensChanged();
    }

    @Override
    public void runWhenAllocated(Runnable runnable, boolean useReadLock)
    {
        // Allocation always counts as allowed here, unlike in tryAllocate.
        runWhenReady(runnable, useReadLock, true);
    }

    @Override
    public void loadFrame(ByteBuffer data, PixelDataDecoding.PixelDataDecoder decoder, int frameNumber, long streamStart, int streamLength, boolean isCompressed, boolean isBigEndian)
    {
        // The compressed bytes are kept only if MAIN_POOL space can be reserved and capacity
        // exists, setting pending bytes once if it does not; setCompressedData guarantees
        // pendingDecode is non-null at the tryComplete call.
        int size = data.remaining();
        if (AccessControl.getMemoryManager().tryReserve(size, Pool.MAIN_POOL))
        {
            if (!AccessControl.getMemoryManager().hasCapacity(size))
            {
                AccessControl.getMemoryManager().setPendingBytes(size);
            }
            if (AccessControl.getMemoryManager().hasCapacity(size))
            {
                writeLock().lock();
                try
                {
                    setCompressedData(data, decoder, streamStart, streamLength, isCompressed, isBigEndian);
                    if (isAllocated() && pendingDecode.tryComplete(this))
                    {
                        needsRetry = false;
                    }
                }
                finally
                {
                    writeLock().unlock();
                }
            }
        }
        // Whether or not the compressed copy was kept, the handler receives the frame and the
        // state becomes INITIALIZED.
        writeLock().lock();
        try
        {
            bufferManager.loadFrame(this, data, frameNumber);
            setState(BufferState.INITIALIZED);
        }
        finally
        {
            writeLock().unlock();
        }
    }

    private void runWhenReady(final Runnable runnable, boolean read, final boolean canLoad)
    {
        // Fast path: if the buffer is already allocated, the runnable runs under the chosen lock
        // and nothing is queued.
        Lock lock = read ? readLock() : writeLock();
        try
        {
            lock.lock();
            if (isAllocated())
            {
                runWithBuffer(runnable);
                return;
            }
        }
        finally
        {
            lock.unlock();
        }
        // Otherwise the work is queued and later goes through scheduleRunOn with the given load
        // permission.
        enqueue(new Runnable()
        {
            @Override
            public void run()
            {
                scheduleRunOn(CachingImageBuffer.this, runnable, canLoad);
            }
        });
        if (pendingDecode != null)
        {
            AccessControl.getMemoryManager().setPendingBytes(0L);
        }
    }

    private void scheduleRun(Runnable runnable, boolean highPriority)
    {
        if (isDisposed())
        {
            return;
        }
        // Each attempt requests allocation if needed and then checks under the write lock. A
        // low-priority run goes ahead on the first attempt even without allocation, so only
        // high-priority runs can use all 100 attempts and reach the exception.
        for (int i = 0; i < 100; i++)
        {
            if (!isAllocated())
            {
                AccessControl.getMemoryManager().requestAllocation(this, highPriority);
            }
            try
            {
                writeLock().lock();
                if (isDisposed())
                {
                    return;
                }
                if (isAllocated() || !highPriority)
                {
                    runWithBuffer(runnable);
                    return;
                }
            }
            finally
            {
                writeLock().unlock();
            }
        }
        throw new IllegalStateException("Failed to allocate buffer after 100 attempts - this is a pathological case");
    }

    private boolean isDisposed()
    {
        try
        {
            readLock().lock();
            return state == BufferState.DISPOSED;
        }
        finally
        {
            readLock().unlock();
        }
    }

    private void runWithBuffer(final Runnable runnable)
    {
        // allocate is called with the current pool before every run, including when the buffer is
        // already allocated.
        AccessControl.getMemoryManager().allocate(this, selectPool());
        runnable.run();
    }

    public void setCompressedData(ByteBuffer data, PixelDataDecoding.PixelDataDecoder decoder, long streamStart, int streamLength, boolean isCompressed, boolean isBigEndian)
    {
        // hasLock(false) is expected to mean the write lock; any earlier pending frame is
        // cancelled and replaced, so at most one PendingDecode exists.
        Preconditions.checkState(hasLock(false), "CachingImageBuffer needs to hold the write lock while setting the compressed data.");
        if (pendingDecode != null)
        {
            pendingDecode.cancel(false);
        }
        pendingDecode = new PendingDecode(loader, getImageId(), data, decoder, pixelValueShift(), streamStart, streamLength, isCompressed, isBigEndian);
    }

    private Pool selectPool()
    {
        // A pending decode means pixels are not final yet, so the buffer goes to WORKING_POOL.
        if (pendingDecode != null)
        {
            return Pool.WORKING_POOL;
        }
        return Pool.MAIN_POOL;
    }

    /**
     * Static accessor used from the anonymous Runnable in acquireToken.
     */
    public static WeakTokenPool dataHolderOf(CachingImageBuffer buffer)
    {
        return buffer.dataHolder;
    }

    /**
     * Static entry point used by the task queued in runWhenReady.
     */
    public static void scheduleRunOn(CachingImageBuffer buffer, Runnable runnable, boolean highPriority)
    {
        buffer.scheduleRun(runnable, highPriority);
    }

    /**
     * The hold of the buffer's readers on its pixels; releasing it lets the memory manager take
     * the buffer back.
     */
    public WeakTokenPool getReleaser()
    {
        return dataHolder;
    }

    /**
     * Discarded means exactly the DISPOSED state, read under the read lock.
     */
    @Override
    public boolean isDiscarded()
    {
        return isDisposed();
    }
}
