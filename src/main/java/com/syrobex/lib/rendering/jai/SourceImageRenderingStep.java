/*
 * Supplies the first image of a rendering chain straight from the pixel source in the render
 * parameters, ignoring any previous image. It records the image id, undersampling factor, pixel
 * source and tile-cache choice it used. It reports a modification when any of these differs from
 * the current parameters, when the pixel source is stale, or when setSourceImageModified was
 * called.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageParameters.ImagePixelRangeInfo;
import com.syrobex.lib.rendering.ImagePixelSource;
import com.syrobex.lib.rendering.ImageRenderParameters;

import javax.media.jai.PlanarImage;

public class SourceImageRenderingStep extends RenderingStep {

	private static final int UBYTE_MAXIMUM = 255;

	private boolean mSourceImageModified = true;
	private ImageId mLastImageId = null;
	private int mLastActualUndersamplingFactor = -1;
	private ImagePixelSource mLastImagePixelSource = null;
	private boolean mRequestByteImage = false;
	private boolean mUseTileCache = false;
	private boolean mLastUsedTileCache = false;

	@Override
	public PlanarImage createImage(PlanarImage ignored, ImageRenderParameters params) {
		mLastImagePixelSource = params.getImagePixelSource();
		// Without valid pixel data the step yields null, which makes each later step in the chain
		// yield null too.
		if (!mLastImagePixelSource.hasValidPixelData()) {
			return null;
		}

		mLastActualUndersamplingFactor = params.getActualUndersamplingFactor();
		mLastUsedTileCache = mUseTileCache;

		boolean byteImageAllowed = byteImageAllowed(params.getImageParameters().getImagePixelRangeInfo());
		return ImageBufferOpImage.createBufferOpImage(mLastImagePixelSource,
				mRequestByteImage && byteImageAllowed,
						mLastUsedTileCache);
	}

	public void requestByteImage(boolean requestByteImage) {
		mRequestByteImage = requestByteImage;
	}

	public static boolean byteImageAllowed(ImagePixelRangeInfo pixelRangeInfo) {
		if (pixelRangeInfo.getPixelValueShift() != 0) {
			return false;
		}

		int pixelRangeMinimum = pixelRangeInfo.getMinimumValue();
		int pixelRangeMaximum = pixelRangeInfo.getMaximumValue();
		// For example, a range of 0 to 255 with no shift allows bytes, but a range of 0 to 4095,
		// or any nonzero shift, does not.
		return pixelRangeMaximum >= 0
				&& pixelRangeMaximum <= UBYTE_MAXIMUM
				&& pixelRangeMinimum >= 0
				&& pixelRangeMinimum <= UBYTE_MAXIMUM;
	}

	@Override
	public boolean testForModification(ImageRenderParameters params) {
		return mSourceImageModified
				|| !isLastImageId(params.getImageId())
				|| isStaleImagePixelSource()
				|| mLastActualUndersamplingFactor != params.getActualUndersamplingFactor()
				|| mLastUsedTileCache != mUseTileCache;
	}

	public boolean isLastImageId(ImageId imageId) {
		return isSameImageId(mLastImageId, imageId);
	}

	private boolean isStaleImagePixelSource() {
		return mLastImagePixelSource != null && mLastImagePixelSource.isStale();
	}

	@Override
	public void clearModification(ImageRenderParameters params) {
		mSourceImageModified = false;
		// The id is stored during render, before createImage runs, so the next testForModification
		// compares against the id of the image now being built.
		mLastImageId = params.getImageId();
	}

	public void setSourceImageModified() {
		mSourceImageModified = true;
	}

	public void setUseTileCache(boolean useTileCache) {
		mUseTileCache = useTileCache;
	}
}
