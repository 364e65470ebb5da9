/*
 * Decides, for each incoming streamed image, whether to decode the new data into the cached image
 * or only record the state reached so far. accept ranks the image by its distance from the first
 * pending image in the task queue. shouldRequestMore then weighs quality, stream completion, bytes
 * already held and that distance. Images that pass go to handleImage, which decodes under the
 * image's token and notifies listeners; others go to updateImageState. Both paths fire
 * QUALITY_REACHED when commitIfComplete marks the image viewed.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.waveletclient.IncomingStreamingImage;

import java.util.List;

public class ImageQualityUpdater implements ImageUpdateFilter {

    private static final double HIGH_QUALITY_THRESHOLD = .3;
    private static final double QUALITY_TOLERANCE = 0.1;

    /**
     * This is a static value shared by every instance. A frame distance above it stops partial
     * updates. It also sets the default rank of 2 * maxAttempts (40 with the initial 20), which
     * exceeds the limit for any positive maxAttempts.
     */
    private static int maxAttempts = 20;

    private final WaveletSeriesReader updateManager;

    public ImageQualityUpdater(WaveletSeriesReader imageUpdateManager) {
        this.updateManager = imageUpdateManager;
    }

    public static void setMaxAttempts(int newMaxAttempts) {
        maxAttempts = newMaxAttempts;
    }

    @Override
    public boolean accept(IncomingStreamingImage image) {
        ImageIndexKey key = createRequest(image.getImageId());

        // accept returns true only through handleImage once streaming is complete; the other
        // branch always returns false.
        if (shouldRequestMore(key, image))
            return handleImage(image);
        else
            updateImageState(image, key);

        return false;
    }

    private void updateImageState(IncomingStreamingImage image, ImageIndexKey key) {
        ImageId imageId = key.getImageId();
        if (image == null)
            image = updateManager.getStreamingImage(imageId);
        ImageSeries context = lookupCache(key);
        if (commitIfComplete(context, imageId, image))
            notifyUpdate(context, imageId, ImageUpdateReason.QUALITY_REACHED);
    }

    private ImageIndexKey createRequest(ImageId imageId) {
        // Defaults to large value so image does not have high priority if
        // it is not in the series
        int frameIndex = 2 * maxAttempts;
        final ImageSeries imageContext = updateManager.getReaderForImage(imageId);
        if (null != imageContext) {
            final ImageIdComparator comparator = createDistanceMetric(imageContext);
            frameIndex = getFrameIndex(updateManager.getTaskQueue().getPendingImageIds(), imageId, comparator, frameIndex);
        }

        return new ImageIndexKey(imageId, frameIndex);
    }

    /**
     * The image's distance from the first image of the highest priority request (0 for that image
     * itself); the default when nothing is requested.
     */
    private static int getFrameIndex(List requested, ImageId imageId, ImageIdComparator metric, int defaultIndex) {
        return requested.isEmpty() ? defaultIndex : metric.compare(imageId, (ImageId) requested.get(0));
    }

    private static ImageIdComparator createDistanceMetric(final ImageSeries context) {
        return new ImageIdComparator() {
            @Override
            public int compare(ImageId image1, ImageId image2) {
                ImageIndexer series = context.getSeriesInfo();
                if (!series.containsImage(image1) || !series.containsImage(image2)) {
                    // Returning MAX_VALUE for an image outside the series places it beyond any
                    // maxAttempts limit.
                    return Integer.MAX_VALUE;
                }
                // Taking the absolute value makes the distance symmetric: positions 3 and 7 give 4
                // in either order.
                return Math.abs(series.getPosition(image1).distanceTo(series.getPosition(image2)));
            }
        };
    }

    private ImageSeries lookupCache(ImageIndexKey key) {
        return updateManager.getReaderForImage(key.getImageId());
    }

    private boolean commitIfComplete(ImageSeries context, ImageId imageId, IncomingStreamingImage image) {
        if (context == null)
            return false;

        boolean isStreamDone = image.isStreamingComplete();
        double imageQuality = image.getImageQuality();

        // Nothing is committed until the stream is done and its quality is positive.
        if (!isStreamDone || imageQuality <= 0.0)
            return false;

        CachedImage info = context.getImageData(imageId);
        info.load();
        // An image already viewed is not committed again. A commit also needs the cache's recorded
        // progress to be at least the bytes transferred so far.
        if (context.isImageViewed(imageId) || !hasEnoughBytes(imageId, image, context))
            return false;

        // Commit the image because there are enough bytes.
        context.setImageViewed(imageId, true);

        info.getViewState().setPan(imageQuality, image.getCompressionFraction());

        return true;
    }

    private boolean shouldRequestMore(ImageIndexKey key, IncomingStreamingImage image) {
        ImageId imageId = key.getImageId();
        ImageSeries context = lookupCache(key);

        if (context == null)
            return false;

        // Return if image is smaller than minimum quality to display
        double imageQuality = image.getImageQuality();
        if (imageQuality <= 0.0)
            return false;

        CachedImage info = context.getImageData(imageId);
        info.load();
        double imageScale = context.getImageScale(imageId);
        int index = key.getFrameIndex();

        // The checks run in order. With 0.5 quality, 0.2 scale, index 3, an incomplete stream and
        // too few bytes held, the index is within 20 and the quality is at least 0.3 while the
        // scale is below it, so the result is true. At index 0 with scale 0.35, 0.45 < 0.5 gives
        // true; with scale 0.45, 0.55 gives false.
        if (hasEnoughBytes(imageId, image, context)) {
            return false;
        }

        if (image.isStreamingComplete())
            return true;                           // We want the full image

        if (index > maxAttempts)
            return false;

        // A scale at or below 1e-8 counts as nothing shown yet, so any positive quality is
        // requested.
        if (imageScale <= 1e-8) {
            return true;
        }

        if (imageQuality >= HIGH_QUALITY_THRESHOLD && imageScale < HIGH_QUALITY_THRESHOLD)
            return true;                            // This is the first decent image

        // Beyond the first decent image, further improvements are requested only for the
        // top-priority image, whose distance is 0.
        if (index != 0) {
            return false;
        }

        if (imageScale + QUALITY_TOLERANCE < imageQuality)
            return true;                            // This provides an improvement

        return false;
    }

    private boolean hasEnoughBytes(ImageId imageId, IncomingStreamingImage image, ImageSeries context) {
        // The image counts as up to date once the series' recorded progress reaches the stream's
        // transferred byte count.
        return context.getImageProgress(imageId) >= image.getBytesTransferred();
    }

    private boolean handleImage(IncomingStreamingImage image) {
        ImageId imageId = image.getImageId();

        ImageSeries imageContext = updateManager.getReaderForImage(imageId);

        if (imageContext == null)
            return false;

        // A closed stream is skipped here because decompressInto's checkState would reject it.
        boolean isValid = image.isOpen();
        if (!isValid)
            return false;

        CachedImage imageData = imageContext.getImageData(imageId);
        if (imageData != null)
            decompressInto(imageData, image);

        // Notify listeners, marking whether the target quality was reached.
        boolean updateResult = commitIfComplete(imageContext, imageId, image);
        notifyUpdate(imageContext, imageId, updateResult ?
                ImageUpdateReason.QUALITY_REACHED : ImageUpdateReason.UNKNOWN);

        // Listeners are notified on every decoded update, but the caller sees true only when the
        // stream has finished.
        return image.isStreamingComplete();         // True once streaming is complete
    }

    private void notifyUpdate(ImageSeries imageContext, ImageId imageId, ImageUpdateReason reason) {
        if (imageContext == null)
            return;
        try {
            imageContext.getChangeNotifier().fireImageRequest(new ImageEvent(imageId, reason));
        } catch (Throwable e) {
            updateManager.logError("Caught throwable in ImageUpdateManager.updateImage(): " + e, e);
        }
    }

    private void decompressInto(CachedImage imageData, IncomingStreamingImage image) {
        Preconditions.checkState(image.isOpen());

        // Skips decoding entirely when no memory can be had for the image data.
        if (!imageData.tryAllocate(image.isStreamingComplete())) {
            return;
        }

        try {
            Object lock = null;
            try {
                lock = imageData.acquireToken();
                image.decompressImage(imageData, imageData.getSamplesPerPixel(), 1.0, 0.0);
                ViewTransformState viewTransform = imageData.getViewState();
                double quality = image.getImageQuality();
                long bytesTransferred = image.getBytesTransferred();
                viewTransform.setPan(quality, image.getCompressionFraction());
                viewTransform.setLastUpdated(bytesTransferred);
                viewTransform.setZoom(image.getBytesRequested());
            } finally {
                // Released even when decoding throws; lock stays null if acquireToken itself failed.
                imageData.releaseToken(lock);
            }
        } catch (Throwable e) {
            // Failures from allocation, decoding or the token calls are reported and not rethrown.
            // The view state is updated only after a successful decode.
            updateManager.reportVolumeError(e);
        }
    }
}
