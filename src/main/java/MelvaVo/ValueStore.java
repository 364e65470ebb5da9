/*
 * Reads and sets the load progress of each image's source in a series and prefetches single
 * images; computeScale folds the per-image progress into one value.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.List;

public class ValueStore
        implements CancellationCheck
{
    private Double fixedScale = null;

    public void resetImage(ImageId imageId, ImageSeries context)
    {
        ImageSeries seriesProvider = context.resolveSeries(imageId);
        TransferQueue pixels = seriesProvider.getImageSource();
        // The prefetch uses the id resolved by the context, not the id passed in.
        ImageId imageIndex = context.resolveImageId(imageId);


        pixels.prefetchImage(imageIndex);
    }

    public void applyScale(double scale, ImageSeries context) {
        for (ImageId imageId : (List<ImageId>) context.getImageIds()) {
            ImageSeries provider = context.resolveSeries(imageId);
            TransferQueue pixels = provider.getImageSource();
            // Every image gets the same value; a source shared by several images is set once per
            // image.
            pixels.setLoadProgress(scale);
        }
    }

    // Largest scale below 1.0 over all images, or 1.0 if there is none.
    public double computeScale(ImageSeries ctx)
    {
        if (this.fixedScale != null)
            return this.fixedScale.doubleValue();

        // Negative infinity marks that no image below 1.0 was seen. For example, progress 0.3, 0.7
        // and 1.0 gives 0.7, while all images at 1.0 give 1.0.
        double maxScale = (-1.0D / 0.0D);


        for (ImageId id : (List<ImageId>) ctx.getImageIds()) {
            ImageSeries seriesprovider = ctx.resolveSeries(id);
            TransferQueue ipd = seriesprovider.getImageSource();


            double scale = ipd.getLoadProgress();

            if (scale < 1.0D) {
                maxScale = Math.max(maxScale, scale);
            }
        }

        if (maxScale == (-1.0D / 0.0D)) {
            return 1.0D;
        }

        return maxScale;
    }

    @Override
    public boolean isCancelled()
    {
        return this.fixedScale != null;
    }
}
