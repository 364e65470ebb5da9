package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * creates a render result for an image of a series
 */
public interface ImageFilter
{
	/**
	 * create the render result for the given image
	 * 
	 * @param image
	 *            the series that holds the image
	 * @param imageId
	 *            the identifier of the image
	 * @return the render result
	 */
	Measurement createImage(ImageSeries image, ImageId imageId);
}
