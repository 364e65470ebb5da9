/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterImages;

/**
 * The affine operation: the source resampled through a transform, over the transformed bounds;
 * the area no source pixel maps to stays zero.
 */
public class AffineDescriptor {

	public static PlanarImage create(RenderedImage source, AffineTransform transform, Interpolation interpolation,
			double[] backgroundValues, RenderingHints hints) {
		// backgroundValues and hints are ignored here, where JAI fills unmapped pixels with the
		// background values.
		Rectangle bounds = transform.createTransformedShape(
			new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight())).getBounds();
		WritableRaster dest = Raster.createWritableRaster(source.getSampleModel().createCompatibleSampleModel(
			Math.max(bounds.width, 1), Math.max(bounds.height, 1)), null);
		// both rasters are used from the origin, so the transform is moved to match
		AffineTransform rasterTransform = AffineTransform.getTranslateInstance(-bounds.x, -bounds.y);
		rasterTransform.concatenate(transform);
		rasterTransform.translate(source.getMinX(), source.getMinY());
		Raster sourceData = source.getData().createTranslatedChild(0, 0);
		new AffineTransformOp(rasterTransform, getType(interpolation)).filter(sourceData, dest);
		return RasterImages.createImage(dest.createTranslatedChild(bounds.x, bounds.y));
	}

	private static int getType(Interpolation interpolation) {
		if (interpolation == null || interpolation instanceof InterpolationNearest) {
			return AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
		}
		// Bicubic2 resamples with the same kernel as bicubic here.
		return interpolation instanceof InterpolationBilinear ? AffineTransformOp.TYPE_BILINEAR
			: AffineTransformOp.TYPE_BICUBIC;
	}
}
