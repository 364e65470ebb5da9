/*
 * Produces a one-tile image: the source mapped through a scale-and-translate transform and clipped
 * to the panel rectangle. The constructor fixes the bounds, and the first getTile call renders the
 * whole tile with OpenCV warpAffine and caches it until dispose. The transform is cloned, so later
 * changes to the caller's copy do not move the output.
 */
package com.syrobex.lib.rendering.opencv;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * The source scaled and moved by a transform without rotation or shear, computed by OpenCV only
 * over the part that falls on the panel.
 */
public class OpencvResizeOpImage extends PlanarImage {
	private final PlanarImage mSource;
	private final AffineTransform mTransform;
	private final Interpolation mInterpolation;
	private Raster mTile;

	public OpencvResizeOpImage(PlanarImage source, AffineTransform transform, Interpolation interpolation,
			Dimension panelSize) {
		mSource = source;
		mTransform = (AffineTransform) transform.clone();
		mInterpolation = interpolation;
		// Example: a 100x100 source scaled by 2 covers 0..200, and against a 150x120 panel the
		// bounds become 0,0,150,120. With no overlap the intersection has a negative size, which
		// is clamped to 0 below.
		Rectangle bounds = transform.createTransformedShape(source.getBounds()).getBounds()
				.intersection(new Rectangle(panelSize));
		minX = bounds.x;
		minY = bounds.y;
		width = Math.max(bounds.width, 0);
		height = Math.max(bounds.height, 0);
		// Sample models and tiles need positive sizes, so an empty image still gets a 1x1 tile.
		sampleModel = source.getSampleModel().createCompatibleSampleModel(Math.max(width, 1), Math.max(height, 1));
		colorModel = source.getColorModel();
		tileGridXOffset = minX;
		tileGridYOffset = minY;
		tileWidth = Math.max(width, 1);
		tileHeight = Math.max(height, 1);
	}

	/**
	 * Every tileX and tileY returns the same single tile. Synchronization makes concurrent callers
	 * compute it only once.
	 */
	public synchronized Raster getTile(int tileX, int tileY) {
		if (mTile == null) {
			mTile = computeTile();
		}
		return mTile;
	}

	private Raster computeTile() {
		WritableRaster dest = Raster.createWritableRaster(sampleModel, new java.awt.Point(minX, minY));
		if (width == 0 || height == 0) {
			return dest;
		}
		Rectangle destRect = dest.getBounds();
		Raster source = mSource.getData();
		Rectangle srcRect = source.getBounds();
		// pixel centres sit at half integers, as in the warp image
		AffineTransform localTransform = new AffineTransform();
		// This maps source matrix indices to destination matrix indices through pixel centres.
		// Example: a scale of 2 with both origins at 0 gives x' = 2(x + 0.5) - 0.5, so source
		// pixel 0 lands at 0.5, midway between destination pixels 0 and 1.
		localTransform.translate(-destRect.x - 0.5, -destRect.y - 0.5);
		localTransform.concatenate(mTransform);
		localTransform.translate(srcRect.x + 0.5, srcRect.y + 0.5);
		OpencvUtils.ReleasableMat opencvSrc = null;
		OpencvUtils.ReleasableMat opencvDst = null;
		OpencvUtils.ReleasableMat opencvTransform = null;
		try {
			opencvSrc = OpencvUtils.buildSourceImage(source, srcRect);
			opencvDst = OpencvUtils.createMatLikeRaster(dest, destRect);
			opencvTransform = OpencvUtils.buildOpencvTransform(localTransform);
			Imgproc.warpAffine(opencvSrc, opencvDst, opencvTransform, new Size(destRect.width, destRect.height),
					OpencvUtils.getOpencvInterpolation(mInterpolation));
			OpencvUtils.copyToDestinationRaster(dest, destRect, opencvDst);
		} finally {
			if (opencvSrc != null) {
				opencvSrc.delete();
			}
			if (opencvDst != null) {
				opencvDst.delete();
			}
			if (opencvTransform != null) {
				opencvTransform.delete();
			}
		}
		return dest;
	}

	public synchronized void dispose() {
		// The next getTile call renders the tile again.
		mTile = null;
	}
}
