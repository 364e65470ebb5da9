/*
 * Replacement for JAI, com.sun.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls.
 */
package com.sun.media.jai.opimage;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Map;

import javax.media.jai.PlanarImage;

/** The source image moved by a whole number of pixels; its data is shared, not copied. */
public class TranslateIntOpImage extends PlanarImage {
	private final PlanarImage mSource;

	public TranslateIntOpImage(RenderedImage source, Map configuration, int dx, int dy) {
		mSource = PlanarImage.wrapRenderedImage(source);
		minX = mSource.getMinX() + dx;
		minY = mSource.getMinY() + dy;
		width = mSource.getWidth();
		height = mSource.getHeight();
		sampleModel = mSource.getSampleModel();
		colorModel = mSource.getColorModel();
		tileGridXOffset = minX;
		tileGridYOffset = minY;
		tileWidth = Math.max(width, 1);
		tileHeight = Math.max(height, 1);
	}

	/**
	 * One tile for any index; JAI keeps the source's tiling.
	 */
	public Raster getTile(int tileX, int tileY) {
		return mSource.getTile(0, 0).createTranslatedChild(minX, minY);
	}
}
