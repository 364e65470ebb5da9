/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.image.WritableRaster;

/** Fills the part of a raster that lies outside an image's bounds. */
public abstract class BorderExtender {
	public abstract void extend(WritableRaster raster, PlanarImage image);
}
