package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Forces the local image data cache to the host system memory availability.
 */
public class MemoryThresholdImageCache extends ImageLoadingTask {
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes requested from hasMemoryAvailable.
	 */
	private static final long MEMORY_LIMIT_BYTES = 10 * 1024 * 1024;
	public static boolean enabled = true;

	public static void setEnabled(final boolean isEnabled_) {
		enabled = isEnabled_;
	}

	public static MemoryThresholdImageCache create(final ImageSeries series_) {
		return enabled ? new MemoryThresholdImageCache(series_) : null;
	}

	private static boolean isWithinMemoryLimit() {
		return AccessControl.getInstance().hasMemoryAvailable(MEMORY_LIMIT_BYTES);
	}

	private MemoryThresholdImageCache(final ImageSeries series_) {
		super(series_);
	}

	@Override
	public void loadImage(final ImageId id_) {
		final CachedImage image = this.source.getImageData(id_);
		try {
			if (isWithinMemoryLimit()) {
				return;
			}
			image.release();
			if (image.getSize() > 0) {
				image.dispose();
			}
		} finally {
			// Runs even when the memory check returns early or release throws, so caching buffers
			// are always marked valid and enqueued.
			if (image instanceof CachingImageBuffer) {
				((CachingImageBuffer) image).markValid();
				super.enqueueImage(id_);
			}
		}
	}

	/**
	 * No-op, because loadImage enqueues through super.enqueueImage; this keeps an image from being
	 * queued twice.
	 */
	@Override
	public void enqueueImage(final ImageId id_) {
		// This method is disabled because the loaded image
		// is enqueued in the MemoryThresholdImageCache.loadImage(..) method.
		return;
	}

}
