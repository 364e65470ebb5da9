/*
 * Applies an affine transform to a single source image as a JAI geometric operation, leaving the
 * per-tile pixel work to computeRect in subclasses. The constructor derives the destination layout
 * from the transformed source corners and pads the source area by the interpolation kernel.
 * Without a border extender, it also derives the destination region whose inputs fall fully inside
 * the source. computeTile clips each tile to that region, maps it back to a source rectangle,
 * fills uncovered parts with background and hands the source raster to computeRect. Point mapping
 * works on pixel centres, offsetting by half a pixel before and after the transform.
 */
package com.syrobex.lib.rendering.opencv;

import com.sun.media.jai.util.ImageUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.BorderExtender;
import javax.media.jai.GeometricOpImage;
import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.InterpolationBicubic2;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.util.ImagingException;
import javax.media.jai.util.ImagingListener;

public class OpencvAffineOpImage extends GeometricOpImage {

	public final AffineTransform mTransform;
	public final AffineTransform mInverseTransform;
	public final Interpolation mInterpolation;
	public final Rectangle mSrcImg;
	public final Rectangle mPadImg;
	public BorderExtender mExtender;
	public final Rectangle mTheDest;
	private ImagingListener mListener;

	private final int mLeftPad;
	private final int mRightPad;
	private final int mTopPad;
	private final int mBottomPad;

	public OpencvAffineOpImage(RenderedImage source, ImageLayout l, Map config, BorderExtender extender,
			AffineTransform transform, Interpolation interp, double[] backgroundValues) {
		super(vectorize(source), layoutHelper(l, source, transform), config, true, extender, interp, backgroundValues);

		mInterpolation = interp;
		mExtender = extender;
		mListener = ImageUtil.getImagingListener((RenderingHints) config);

		mLeftPad = interp.getLeftPadding();
		mRightPad = interp.getRightPadding();
		mTopPad = interp.getTopPadding();
		mBottomPad = interp.getBottomPadding();

		mSrcImg = new Rectangle(getSourceImage(0).getMinX(),
				getSourceImage(0).getMinY(),
				getSourceImage(0).getWidth(),
				getSourceImage(0).getHeight());
		// These are the source bounds grown by the interpolation kernel's padding, used to clip
		// source requests when an extender can supply pixels outside the image.
		mPadImg = new Rectangle(mSrcImg.x - mLeftPad, mSrcImg.y - mTopPad, mSrcImg.width + mLeftPad + mRightPad,
				mSrcImg.height + mTopPad + mBottomPad);

		if (extender == null) {
			float top;
			float left;
			float width;
			float height;
			left = mSrcImg.x;
			top = mSrcImg.y;
			width = mSrcImg.width;
			height = mSrcImg.height;
			float padLeft = mLeftPad;
			float padRight = mRightPad;
			float padTop = mTopPad;
			float padBottom = mBottomPad;

			// For these kernels the inset grows by half a pixel per side. For example, with a
			// padding of 1 on each side, a 100-pixel-wide source at x 0 gives left 1.5 and width
			// 97.
			if ((interp instanceof InterpolationBilinear) || (interp instanceof InterpolationBicubic)
					|| (interp instanceof InterpolationBicubic2)) {
				padLeft = (float) (padLeft + 0.5);
				padTop = (float) (padTop + 0.5);
				padRight = (float) (padRight + 0.5);
				padBottom = (float) (padBottom + 0.5);
			}

			left += padLeft;
			top += padTop;
			width = width - (padLeft + padRight);
			height = height - (padTop + padBottom);

			Point2D[] points = new Point2D[4];
			points[0] = new Point2D.Float(left, top);
			points[1] = new Point2D.Float(left + width, top);
			points[2] = new Point2D.Float(left + width, top + height);
			points[3] = new Point2D.Float(left, top + height);

			transform.transform(points, 0, points, 0, 4);

			float minX = Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;

			for (int count = 0; count < 4; count++) {
				float xT = (float) points[count].getX();
				float yT = (float) points[count].getY();

				minX = Math.min(minX, xT);
				minY = Math.min(minY, yT);
				maxX = Math.max(maxX, xT);
				maxY = Math.max(maxY, yT);
			}

			// Rounding inward keeps only destination pixels whose inputs lie inside the inset
			// area. Under an identity transform the example above gives x from ceil(1.5) = 2 to
			// floor(98.5) = 98, a width of 96.
			int min_x = (int) Math.ceil(minX);
			int min_y = (int) Math.ceil(minY);
			int max_x = (int) Math.floor(maxX);
			int max_y = (int) Math.floor(maxY);

			mTheDest = new Rectangle(min_x, min_y, max_x - min_x, max_y - min_y);
		} else {
			// With an extender, pixels near the edge can still be computed, so the whole image
			// bounds are valid.
			this.mTheDest = this.getBounds();
		}

		try {
			this.mInverseTransform = transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			String message = "OpencvAffineOpImage";
			// A singular transform is reported to the imaging listener and then aborts
			// construction.
			this.mListener.errorOccurred(message, new ImagingException(message, e), this, false);
			throw new RuntimeException("OpencvAffineOpImage: unexpected non-invertible transform");
		}

		// The transform is cloned so that later changes to the caller's transform do not alter
		// this image.
		this.mTransform = (AffineTransform) transform.clone();
	}

	public Point2D mapDestPoint(Point2D destPt) {
		if (destPt == null) {
			throw new IllegalArgumentException("Destination point cannot be null");
		}
		Point2D dstPt = (Point2D) destPt.clone();
		// The point is shifted to the pixel centre, mapped back, then shifted to the corner. Under
		// a scale of 2, destination 0 maps to 0.5 / 2 - 0.5 = -0.25.
		dstPt.setLocation(dstPt.getX() + 0.5, dstPt.getY() + 0.5);
		Point2D sPt = this.mInverseTransform.transform(dstPt, null);
		sPt.setLocation(sPt.getX() - 0.5, sPt.getY() - 0.5);
		return sPt;
	}

	public Point2D mapSourcePoint(Point2D sourcePt) {
		if (sourcePt == null) {
			throw new IllegalArgumentException("Source point cannot be null.");
		}

		Point2D srcPt = (Point2D) sourcePt.clone();
		// The same centre convention applies forward: under a scale of 2, source 0 maps to 0.5 * 2
		// - 0.5 = 0.5.
		srcPt.setLocation(srcPt.getX() + 0.5, srcPt.getY() + 0.5);
		Point2D dPt = this.mTransform.transform(srcPt, null);
		dPt.setLocation(dPt.getX() - 0.5, dPt.getY() - 0.5);
		return dPt;
	}

	public Rectangle forwardMapRect(Rectangle sourceRect, int sourceIndex) {
		// Unlike the point mappings, this uses the raw transform with no half-pixel shift and
		// returns the integer bounds of the transformed rectangle.
		return this.mTransform.createTransformedShape(sourceRect).getBounds();
	}

	public Rectangle backwardMapRect(Rectangle destRect, int sourceIndex) {
		float xform_min_x;
		float xform_min_y;
		float xform_max_x;
		float xform_max_y;
		float destX = destRect.x;
		float destY = destRect.y;
		float destWidth = destRect.width;
		float destHeight = destRect.height;

		Point2D[] points = new Point2D[4];
		points[0] = new Point2D.Float(destX, destY);
		points[1] = new Point2D.Float(destX + destWidth, destY);
		points[2] = new Point2D.Float(destX + destWidth, destY + destHeight);
		points[3] = new Point2D.Float(destX, destY + destHeight);

		this.mInverseTransform.transform(points, 0, points, 0, 4);

		xform_min_x = Float.MAX_VALUE;
		xform_min_y = Float.MAX_VALUE;
		xform_max_x = -Float.MAX_VALUE;
		xform_max_y = -Float.MAX_VALUE;

		for (int count = 0; count < 4; count++) {
			float xT = (float) points[count].getX();
			float yT = (float) points[count].getY();

			xform_min_x = Math.min(xform_min_x, xT);
			xform_min_y = Math.min(xform_min_y, yT);
			xform_max_x = Math.max(xform_max_x, xT);
			xform_max_y = Math.max(xform_max_y, yT);
		}

		int sourceX1 = 0, sourceY1 = 0, sourceX2 = 0, sourceY2 = 0;

		// Bounds round outward, and interpolating kernels also reach half a pixel further on the
		// low side. A minimum x of 3.2 gives 3 for nearest, but floor(2.7) = 2 otherwise.
		if (this.mInterpolation instanceof InterpolationNearest) {
			sourceX1 = (int) Math.floor(xform_min_x);
			sourceY1 = (int) Math.floor(xform_min_y);
			sourceX2 = (int) Math.ceil(xform_max_x);
			sourceY2 = (int) Math.ceil(xform_max_y);
		} else {
			sourceX1 = (int) Math.floor(xform_min_x - 0.5);
			sourceY1 = (int) Math.floor(xform_min_y - 0.5);
			sourceX2 = (int) Math.ceil(xform_max_x);
			sourceY2 = (int) Math.ceil(xform_max_y);
		}

		return new Rectangle(sourceX1, sourceY1, sourceX2 - sourceX1, sourceY2 - sourceY1);
	}

	@Override
	public Raster computeTile(int tileX, int tileY) {
		Point org = new Point(this.tileXToX(tileX), this.tileYToY(tileY));
		WritableRaster dest = createWritableRaster(sampleModel, org);

		Rectangle destRect = new Rectangle(org.x, org.y, tileWidth, tileHeight);
		// theDest is the part of the tile that can be computed. tempRect is the part inside the
		// image, and whatever of it lies outside theDest only gets background.
		Rectangle theDest = destRect.intersection(this.mTheDest);

		Rectangle tempRect = destRect.intersection(this.getBounds());

		if ((theDest.width <= 0) || (theDest.height <= 0)) {
			if (setBackground) {
				ImageUtil.fillBackground(dest, tempRect, backgroundValues);
			}
			return dest;
		}

		Rectangle srcRect = mapDestRect(theDest, 0);

		if (this.mExtender == null) {
			// Without an extender only real source pixels can be read, while with one the reads
			// may extend over the padding.
			srcRect = srcRect.intersection(this.mSrcImg);
		} else {
			srcRect = srcRect.intersection(this.mPadImg);
		}

		if ((srcRect.width <= 0) || (srcRect.height <= 0)) {
			if (setBackground) {
				ImageUtil.fillBackground(dest, tempRect, backgroundValues);
			}
			return dest;
		}

		if (!tempRect.equals(theDest)) {
			// Pixels inside the image but outside the computable region are filled with the
			// background values.
			ImageUtil.fillBordersWithBackgroundValues(tempRect, theDest, dest, backgroundValues);
		}

		Raster[] sources = new Raster[1];

		if (this.mExtender == null) {
			sources[0] = getSourceImage(0).getData(srcRect);
		} else {
			sources[0] = getSourceImage(0).getExtendedData(srcRect, this.mExtender);
		}

		// computeRect writes only theDest, from a source raster covering srcRect, which may be
		// smaller than the mapped rectangle after clipping.
		this.computeRect(sources, dest, theDest);

		if (getSourceImage(0).overlapsMultipleTiles(srcRect)) {
			recycleTile(sources[0]);
		}

		return dest;
	}

	public static ImageLayout layoutHelper(ImageLayout il, RenderedImage image, AffineTransform transform) {
		ImageLayout newLayout = null;

		if (il != null) {
			newLayout = (ImageLayout) il.clone();
		} else {
			newLayout = new ImageLayout();
		}

		try {
			image.getMinX();
		} catch (NoClassDefFoundError e) {
		}

		float minX = image.getMinX();
		float minY = image.getMinY();
		float width = image.getWidth();
		float height = image.getHeight();

		Point2D[] points = new Point2D[4];
		points[0] = new Point2D.Float(minX, minY);
		points[1] = new Point2D.Float(minX + width, minY);
		points[2] = new Point2D.Float(minX + width, minY + height);
		points[3] = new Point2D.Float(minX, minY + height);

		transform.transform(points, 0, points, 0, 4);

		float min_x = Float.MAX_VALUE;
		float min_y = Float.MAX_VALUE;
		float max_x = -Float.MAX_VALUE;
		float max_y = -Float.MAX_VALUE;

		for (int count = 0; count < 4; count++) {
			float xT = (float) points[count].getX();
			float yT = (float) points[count].getY();

			min_x = Math.min(min_x, xT);
			min_y = Math.min(min_y, yT);
			max_x = Math.max(max_x, xT);
			max_y = Math.max(max_y, yT);
		}

		// Width and height truncate the float extent independently of how the origin is rounded,
		// so an extent of 50.7 gives 50.
		int w = (int) (max_x - min_x);
		int h = (int) (max_y - min_y);
		int min_x_int = (int) Math.floor(min_x);
		// The origin rounds to the nearest integer with exact halves going down: 2.5 gives 2 and
		// 2.6 gives 3.
		min_x = (Math.abs(min_x - min_x_int) <= 0.5F) ? min_x_int : (int) Math.ceil(min_x);
		int min_y_int = (int) Math.floor(min_y);
		min_y = (Math.abs(min_y - min_y_int) <= 0.5F) ? min_y_int : (int) Math.ceil(min_y);

		newLayout.setMinX((int) min_x);
		newLayout.setMinY((int) min_y);
		newLayout.setWidth(w);
		newLayout.setHeight(h);

		return newLayout;
	}
}
