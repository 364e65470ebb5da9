/*
 * Wraps an ImageSeries whose images must all share width, height and component count, which is
 * checked before the series is stored. The pixel count per frame is taken once from the series
 * image's parameters and stays fixed; byte and total sizes are derived from it at two bytes per
 * sample. Subclasses supply refresh and the per-image CachedImage, and getValueRange merges the
 * ranges of those images.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.Iterator;
import java.util.List;

/**
 * Purpose: hold on to series image and viewable image information related to the given series.
 */
public abstract class VolumeImageManager implements ImageSeriesView {
	private static final int BYTES_PER_SAMPLE= 2;
	private final ImageSeries series;
	private final int pixelsPerFrame;

	public VolumeImageManager(ImageSeries volumeSeries) {
		// Runs before the field is set, so a mismatched series throws IllegalArgumentException and
		// no manager is built.
		validateSeries(volumeSeries);
		series= volumeSeries;

		int pixelsPerFrameTmp= 0;
		// An empty series leaves pixelsPerFrame at 0, so every derived size is 0.
		if (series.getImageCount() > 0) {
			ImageParameters parameters= series.getImageParameters(series.getSeriesImageId());
			// A 512×512 single-component image gives 262144 pixels per frame.
			pixelsPerFrameTmp= (parameters.getWidth() * parameters.getHeight() * parameters.getNumberOfComponents());
		}
		pixelsPerFrame= pixelsPerFrameTmp;
	}

	public void validateSeries(ImageSeries imageSeries) {
		// An empty series passes, because there is no reference image to compare against.
		if (imageSeries.getImageCount() == 0) {
			return;
		}

		List imageIds= imageSeries.getImageIds();
		// The first image is the reference every image is checked against, including itself.
		ImageParameters baseParameter= imageSeries.getImageParameters((ImageId)imageIds.get(0));
		for (Iterator iterator= imageIds.iterator(); iterator.hasNext();) {
			ImageId imageId= (ImageId)iterator.next();
			ImageParameters imageParameter= imageSeries.getImageParameters(imageId);
			if (imageParameter.getWidth() != baseParameter.getWidth()) {
				throw new IllegalArgumentException("Image " + imageId + " width invalid: " +
						"expected:<" + baseParameter.getWidth() + ">, " +
						"but got:<" + imageParameter.getWidth() + ">");
			}
			if (imageParameter.getHeight() != baseParameter.getHeight()) {
				throw new IllegalArgumentException("Image " + imageId + " height invalid: " +
						"expected:<" + baseParameter.getHeight() + ">, " +
						"but got:<" + imageParameter.getHeight() + ">");
			}
			if (imageParameter.getNumberOfComponents() != baseParameter.getNumberOfComponents()) {
				throw new IllegalArgumentException("Image " + imageId + " number of components invalid: " +
						"expected:<" + baseParameter.getNumberOfComponents() + ">, " +
						"but got:<" + imageParameter.getNumberOfComponents() + ">");
			}
		}
	}

	@Override
	public final int getImageCount() {
		return series.getImageCount();
	}

	public final int getPixelsPerFrame() {
		return pixelsPerFrame;
	}

	public long getBytesPerFrame() {
		// 262144 pixels at 2 bytes each gives 524288 bytes per frame.
		return getPixelsPerFrame() * BYTES_PER_SAMPLE;
	}

	@Override
	public long getTime() {
		// Bytes per frame times image count; 100 such frames give 52428800.
		return getBytesPerFrame() * getImageCount();
	}

	@Override
	public ImageSeries getSeries() {
		return series;
	}

	@Override
	public abstract void refresh();

	public DoubleRange getValueRange() {
        DoubleRange range= new DoubleRange();
        for (Iterator iterImageIds= getSeries().getImageIds().iterator(); iterImageIds.hasNext();) {
            final ImageId imageId= (ImageId)iterImageIds.next();
            // Calls the subclass's getImageOf for every image id, so the range covers the whole
            // series.
            DoubleRange imageValueRange= getImageOf(imageId).getRange();
            range.updateRange(imageValueRange);
        }
        return range;
	}

	@Override
	public abstract CachedImage getImageOf(ImageId imageId);

	@Override
	public String toString() {
		return "VolumeImageManager(" + series.getSeriesHeader().getSeriesInstanceUid() + "-" + series.getSeriesIndex() + ")";
	}

	public double getScaleFactor() {
		return series.getImageSource().getLoadProgress();
	}

	public void setScaleFactor(double v) {
		series.getImageSource().setLoadProgress(v);
	}
}
