/*
 * Immutable holder that bundles everything needed to render one image: its id, image and display
 * parameters, screen converter, pixel source, undersampling factor, shutter, bitmap overlays and
 * display state flags. The getters return the stored references, and getColourmapParameters reads
 * through the display parameters. The rendering mode is fixed at synchronous.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;

import java.util.List;
import java.util.Map;

public class DefaultImageRenderParameters implements ImageRenderParameters {
	private final ImageId mImageId;
	private final ImageParameters mImageParameters;   
	private final DisplayParameters mDisplayParameters;
	private final SliceToScreenConverter mSliceToScreenConverter;
	private final ImagePixelSource mImagePixelSource;
	/**
	 * The undersampling actually applied to the pixel source, kept as passed in by the caller.
	 */
	private final int mActualUndersamplingFactor;
	private final DisplayShutter mDisplayShutter;
	/**
	 * The list and the map are stored as given, so later changes the caller makes to them remain
	 * visible here.
	 */
	private final List mBitmapOverlayList;
	private final Map mDisplayStates;

	public DefaultImageRenderParameters(ImageId imageId, ImageParameters imageParameters, DisplayParameters displayParameters,
			SliceToScreenConverter sliceToScreenConverter, ImagePixelSource imagePixelSource, int actualUndersamplingFactor,
			DisplayShutter displayShutter, List bitmapOverlayList, Map displayStates)
	{
		mImageId = imageId;
		mImageParameters = imageParameters;
		mDisplayParameters = displayParameters;
		mSliceToScreenConverter = sliceToScreenConverter;
		mImagePixelSource = imagePixelSource;
		mActualUndersamplingFactor = actualUndersamplingFactor;
		mDisplayShutter = displayShutter;
		mBitmapOverlayList = bitmapOverlayList;
		mDisplayStates = displayStates;
	}

	public ImageId getImageId() {
		return mImageId;
	}

	public ImagePixelSource getImagePixelSource() {
		return mImagePixelSource;
	}

	public int getActualUndersamplingFactor() {
		return mActualUndersamplingFactor;
	}

	public ImageParameters getImageParameters() {
		return mImageParameters;
	}

	public DisplayParameters getDisplayParameters() {
		return mDisplayParameters;
	}

	public SliceToScreenConverter getSliceToScreenConverter() {
		return mSliceToScreenConverter;
	}

	/**
	 * Fetched at each call, so it follows any colourmap that is later set on the display
	 * parameters.
	 */
	public ColourmapParameters getColourmapParameters() {
		return mDisplayParameters.getColourmapParameters();
	}

	public DisplayShutter getDisplayShutter() {
		return mDisplayShutter;
	}

	public List getBitmapOverlayList() {
		return mBitmapOverlayList;
	}

	/**
	 * Returns null when the key is absent, as Map.get does.
	 */
	public Object getDisplayState(String key) {
		return mDisplayStates.get(key);
	}

	/**
	 * Always synchronous for this implementation, whatever the inputs.
	 */
	public RenderingMode getRenderingMode() {
		return RenderingMode.SYNCHRONOUS;
	}
}
