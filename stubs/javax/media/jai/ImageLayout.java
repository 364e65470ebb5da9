/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

/** The bounds, sample model and colour model an operation should give its image; unset ones are taken from its source. */
public class ImageLayout implements Cloneable {
	Integer mMinX;
	Integer mMinY;
	Integer mWidth;
	Integer mHeight;
	SampleModel mSampleModel;
	ColorModel mColorModel;

	public ImageLayout() {
	}

	public ImageLayout(RenderedImage image) {
		mMinX = Integer.valueOf(image.getMinX());
		mMinY = Integer.valueOf(image.getMinY());
		mWidth = Integer.valueOf(image.getWidth());
		mHeight = Integer.valueOf(image.getHeight());
		mSampleModel = image.getSampleModel();
		mColorModel = image.getColorModel();
	}

	public ImageLayout setMinX(int minX) {
		mMinX = Integer.valueOf(minX);
		return this;
	}

	public ImageLayout setMinY(int minY) {
		mMinY = Integer.valueOf(minY);
		return this;
	}

	public ImageLayout setWidth(int width) {
		mWidth = Integer.valueOf(width);
		return this;
	}

	public ImageLayout setHeight(int height) {
		mHeight = Integer.valueOf(height);
		return this;
	}

	public ImageLayout setColorModel(ColorModel colorModel) {
		mColorModel = colorModel;
		return this;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
