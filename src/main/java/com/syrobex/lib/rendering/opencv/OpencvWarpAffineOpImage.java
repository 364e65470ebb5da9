/*
 * Fills each destination rectangle with OpenCV's warpAffine. The source raster and destination
 * area are copied into native matrices, warped with the tile-local transform and interpolation,
 * then copied back into the raster. Each matrix already created is deleted in the finally block,
 * even when a step throws.
 */
package com.syrobex.lib.rendering.opencv;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.Interpolation;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class OpencvWarpAffineOpImage extends OpencvAffineOpImage {
	public OpencvWarpAffineOpImage(RenderedImage source, AffineTransform transform, Interpolation interp) {
		// No layout, config, extender or background is passed, so the computable region is the
		// inset one derived without an extender.
		super(source, null, null, null, transform, interp, null);
	}

	@Override
	public void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		Raster source = sources[0];
		Rectangle srcRect = source.getBounds();

		OpencvUtils.ReleasableMat opencvSrc = null;
		OpencvUtils.ReleasableMat opencvTransform = null;
		OpencvUtils.ReleasableMat opencvDst = null;

		try {

			opencvTransform = getTileTransform(destRect, srcRect);
			opencvSrc = OpencvUtils.buildSourceImage(source, srcRect);
			opencvDst = OpencvUtils.createMatLikeRaster(dest, destRect);

			Imgproc.warpAffine(
					opencvSrc,
					opencvDst,
					opencvTransform,
					new Size(destRect.width, destRect.height),
					OpencvUtils.getOpencvInterpolation(mInterpolation));

			OpencvUtils.copyToDestinationRaster(dest, destRect, opencvDst);

		} finally {
			if (opencvTransform != null) {
				opencvTransform.delete();
			}
			if (opencvSrc != null) {
				opencvSrc.delete();
			}
			if (opencvDst != null) {
				opencvDst.delete();
			}
		}

	}

	private OpencvUtils.ReleasableMat getTileTransform(Rectangle destRect, Rectangle srcRect) {
		AffineTransform localTransform = new AffineTransform();
		// Composes source-local pixel to global centre, through the transform, to
		// destination-local coordinates. With an identity transform, source x 10 and destination x
		// 12, local u maps to u + 10.5 - 12.5 = u - 2.
		localTransform.translate(-destRect.x - 0.5, -destRect.y - 0.5);
		localTransform.concatenate(mTransform);
		localTransform.translate(srcRect.x + 0.5, srcRect.y + 0.5);
		return OpencvUtils.buildOpencvTransform(localTransform);
	}
}
