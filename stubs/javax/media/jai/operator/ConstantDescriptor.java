/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterImages;

/** The constant operation: a byte image of the given size whose bands hold the given values. */
public class ConstantDescriptor {

	public static PlanarImage create(Float width, Float height, Number[] bandValues, RenderingHints hints) {
		int w = Math.max(1, Math.round(width.floatValue()));
		int h = Math.max(1, Math.round(height.floatValue()));
		// Samples are cut to their low byte, where JAI makes the image in the type of bandValues.
		WritableRaster raster = Raster.createBandedRaster(DataBuffer.TYPE_BYTE, w, h, bandValues.length, null);
		int[] samples = new int[w * h];
		for (int b = 0; b < bandValues.length; b++) {
			java.util.Arrays.fill(samples, bandValues[b].intValue() & 0xFF);
			raster.setSamples(0, 0, w, h, b, samples);
		}
		return RasterImages.createImage(raster);
	}
}
