/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.util.Map;

/** An image whose every pixel is computed from the same pixel of its source. */
public abstract class PointOpImage extends OpImage {

	public PointOpImage(RenderedImage source, ImageLayout layout, Map configuration, boolean cobbleSources) {
		super(vectorize(source), layout, configuration, cobbleSources);
	}

	/**
	 * Any sourceIndex is accepted here, while JAI rejects one out of range.
	 */
	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
		return new Rectangle(destRect);
	}
}
