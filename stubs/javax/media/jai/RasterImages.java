/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;

/** Makes images of rasters that the operations compute at once. */
public final class RasterImages {
	private RasterImages() {
	}

	/** An image of the raster, with a grey or RGB colour model for its bands and data type. */
	public static PlanarImage createImage(Raster raster) {
		int bands = raster.getNumBands();
		int bits = DataBuffer.getDataTypeSize(raster.getDataBuffer().getDataType());
		int[] bitDepths = new int[bands];
		java.util.Arrays.fill(bitDepths, bits);
		ColorModel colorModel = null;
		if (bands == 1 || bands == 3) {
			colorModel = new ComponentColorModel(ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB),
				bitDepths, false, false, Transparency.OPAQUE, raster.getDataBuffer().getDataType());
		}
		return PlanarImage.wrapRaster(raster, colorModel);
	}
}
