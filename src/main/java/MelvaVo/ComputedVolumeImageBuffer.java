/*
 * Fills a cached image's pixel buffer with values computed by a subclass, and recomputes only when
 * the image id changes. getPixelBuffer fetches the underlying buffer and compares the current id
 * with the last id computed. It calls computeImage only when they differ, and invalidate clears
 * the remembered id. A flag stops a re-entrant call made during computeImage from computing again;
 * that call gets the buffer as it stands. runWhenAllocated queues work that runs under the image's
 * write lock once the image is loaded.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.util.concurrent.locks.Lock;

public abstract class ComputedVolumeImageBuffer extends CachedImage {
    /**
     * Null before the first computation and after invalidate, which makes the next equals check
     * fail and forces a compute.
     */
    private ImageId lastImageId = null;
    private boolean recursing   = false;

    public ComputedVolumeImageBuffer(VolumeImageManager manager, ImageId imageId) {
        super(manager, imageId);
    }

    @Override
    public void runWhenAllocated(Runnable r, boolean force) {
        // The force flag is not read; the runnable is queued and skipped if the image is not
        // loaded when it runs.
        enqueue(new ComputedVolumeImageBuffer.ExecuteWhenReady(this, r));
    }

    @Override
    public ShortPixelBuffer getPixelBuffer() {
        ShortPixelBuffer buffer = getImageIds();
        if (recursing) {
            Debug dbg = DebugManager.getDefault();
            dbg.printWarning("Detected unsupported recusion in ComputedVolumeImageBuffer - recovering...");
            dbg.printStackTrace(new Throwable());
            return buffer;
        } else {
            recursing = true;
            try {
                ImageId imageId = getImageId();
                if (!imageId.equals(lastImageId)) {
                    // Recorded before computeImage runs, so if computeImage throws, later reads
                    // for this id return the buffer without retrying.
                    lastImageId = imageId;
                    computeImage(buffer);
                }
            } finally {
                recursing = false;
            }

            return buffer;
        }
    }

    public final ShortPixelBuffer getImageIds() {
        return super.getPixelBuffer();
    }

    /**
     * Forces a recompute on the next getPixelBuffer().
     */
    public void invalidate() {
        lastImageId = null;
    }

    public abstract void computeImage(ShortPixelBuffer image);

    private static class ExecuteWhenReady implements Runnable {
        private final CachedImage image;
        private final Runnable  runnable;

        ExecuteWhenReady(CachedImage image, Runnable runnable) {
            this.image = image;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            Lock lock = image.writeLock();
            try {
                lock.lock();
                if (image.isLoaded()) runnable.run();
            } finally {
                lock.unlock();
            }

        }
    }
}
