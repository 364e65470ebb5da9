/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;

/** An image computed from nothing but its own parameters. */
public abstract class SourcelessOpImage extends OpImage {

	public SourcelessOpImage(ImageLayout layout, Map configuration, SampleModel sampleModel, int minX, int minY,
			int width, int height) {
		super(null, layout, configuration, false);
		this.minX = minX;
		this.minY = minY;
		this.width = width;
		this.height = height;
		this.sampleModel = sampleModel.createCompatibleSampleModel(Math.max(width, 1), Math.max(height, 1));
		this.colorModel = layout != null ? layout.mColorModel : null;
		tileGridXOffset = minX;
		tileGridYOffset = minY;
		tileWidth = Math.max(width, 1);
		tileHeight = Math.max(height, 1);
	}

	public Raster computeTile(int tileX, int tileY) {
		WritableRaster dest = createWritableRaster(sampleModel, new Point(tileXToX(tileX), tileYToY(tileY)));
		computeRect(new PlanarImage[0], dest, dest.getBounds().intersection(getBounds()));
		return dest;
	}

	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
		throw new IllegalArgumentException("A sourceless image has no sources");
	}
}
