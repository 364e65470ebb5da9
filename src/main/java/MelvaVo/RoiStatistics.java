package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ImageParameters;

/**
 * An object used for computing statistics on the intersection of pixel data and a region of
 * interest (ROI).
 *
 */
public class RoiStatistics {

	/** Weights used to combine RGB samples into a single value. */
	private static final double K_R = 0.2126;
	/**
	 * The three weights sum to 1.0 (0.2126 + 0.7152 + 0.0722), so a pixel with equal R, G and B
	 * samples maps to that same value.
	 */
	private static final double K_G = 0.7152;
	private static final double K_B = 0.0722;
	
	private final ImageSeries imageStore;
	
	/**
	 * Running totals. Mean and deviation are derived from these alone, so regions can be added in
	 * any order.
	 */
	private double count;
	private double sum;
	private double sumOfSquares;
	
	/**
	 * Compute the statistics for the given regions and image.
	 */
	public static RoiStatistics compute(ImageSeries imageStore, ImageId imageId, PainterSource painterSource) {
		final RoiStatistics statistics = new RoiStatistics(imageStore);
		// Each chunk is one run of pixels on a single image row.
		for (final RoiIterator iter = new RoiIterator(imageId, painterSource); iter.hasNext(); ) {
			statistics.addRegion((RoiChunk) iter.next());
		}
		return statistics;
	}
	
	public RoiStatistics(ImageSeries imageStore) {
		this.imageStore = imageStore;
		count = 0.0;
		sum = 0.0;
		sumOfSquares = 0.0;
	}
	
	/**
	 * Add a region to the statistics. The given region is incorporated to the computed statistics.
	 * Parts of the region may be discarded according to the following criteria:
	 * <ol>
	 * <li> The part of the region that is out of bounds of the image will be discarded.
	 * <li> If the matching image data is missing or not loaded, then the region is
	 * discarded entirely.
	 * </ol>
	 * 
	 * @param region  the region to add
	 */
	public void addRegion(RoiChunk region) {
		final ImageId imageId = region.getImageId();

		final CachedImage image = imageStore.getImageData(imageId);
		if (image == null || !image.isLoaded()) {
			return;
		}

		final ImageParameters imageParameters = imageStore.getImageParameters(imageId);
		final int lineNumber = region.getY();
		// Rows outside the image drop the whole chunk.
		if (lineNumber < 0 || lineNumber >= imageParameters.getHeight()) {
			return;
		}
		
		final int imageWidth = imageParameters.getWidth();
		
		// Clip the run to the row. With width 512, x = -3 and 10 pixels, it becomes [0, 7). With x
		// = 510 it becomes [510, 512).
		int start = region.getX();
		int end = start + region.getPixelCount();
		if (start < 0) {
			start = 0;
		}
		if (end > imageWidth) {
			end = imageWidth;
		}
		if (start >= end) {
			return;
		}
		
		final Transform1D pixelTransform = getPixelTransform(imageParameters);
		// Offsets index pixels row by row. Row 2, start 5, width 512 gives 1029.
		final int startOffset = lineNumber * imageWidth + start;
		final int endOffset = lineNumber * imageWidth + end;
		for (int i = startOffset; i < endOffset; i++) {
			final double rawValue = getPixelValue(image, i);
			final double v = pixelTransform.transform(rawValue);
			count += 1.0;
			sum += v;
			sumOfSquares += v * v;
		}
	}
	
	/**
	 * The offset is a pixel index. Three-sample data is read as interleaved R, G, B, so pixel 10
	 * reads samples 30, 31 and 32.
	 */
	private static double getPixelValue(CachedImage image, int offset) {
		final int bytesPerPixel = image.getSamplesPerPixel();
		if (bytesPerPixel == 1) {
			return image.getSample(offset);
		}		
		if (bytesPerPixel == 3) {
			offset *= bytesPerPixel;
	        double value = K_R * image.getSample(offset++);
	        value += K_G * image.getSample(offset++);
	        value += K_B * image.getSample(offset);
	        return value;
		}
		// Any other sample count yields NaN, which then makes sum, mean and deviation NaN.
		return Double.NaN;
	}
	
	/**
	 * Create a transformation from the pixel values to the real values.
	 * If the transformation is not invertible an identity transformation
	 * is returned instead.
	 */
	private Transform1D getPixelTransform(ImageParameters imageParameters) {
		try {
			return imageParameters.getPixelValueTransform();
			
		} catch (TransformException e) {
			DebugManager.getDefault().printException("Pixel-to-real conversion not invertible: " + e.getMessage(), e);
			// On failure, statistics are computed in raw stored pixel values.
			return LinearTransform1D.createIdentityTransform();
		}
	}

	public double getCount() {
		return count;
	}
	
	public double getMean() {
		// With no pixels the mean is undefined.
		if (count < 1.0) {
			return Double.NaN;
			
		} else {
			return sum / count;
		}
	}
	
	public double getStandardDeviation() {
		if (count < 2.0) {
			return Double.NaN;
			
		} else {
			// Sample deviation, divided by n - 1. For values 1, 2, 3: 14 - 36/3 = 2, then 2/2 = 1,
			// so the deviation is 1.
			final double jointSum = sumOfSquares - sum * sum / count;
			return Math.sqrt(jointSum / (count - 1.0));
		}
	}
}
