/*
 * Supplies a renderer with the data for one image, all fixed at construction. The pixel source and
 * undersampling factor are paired into a fresh result object on each request. Display states come
 * back as a new map with the bitmap overlay flag and the display shutter flag both set to true.
 * The provider always reports a valid image.
 */
package com.syrobex.lib.rendering;

import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DefaultImageRendererDataProvider implements ImageRendererDataProvider {
	private final ImageId mImageId;
	private final ImageParameters mImageParameters;
	private final ImagePixelSource mImagePixelSource;
	private final DisplayParameters mDisplayParameters;
	private final DisplayShutter mDisplayShutter;
	private final List mBitmapOverlays;
	private final Dimension mPanelSize;
	private final int mUndersamplingFactor;

	public DefaultImageRendererDataProvider(ImageId imageId, ImageParameters imageParameters,
			ImagePixelSource imagePixelSource, DisplayParameters displayParameters,
			DisplayShutter displayShutter, List bitmapOverlays, Dimension panelSize, int undersamplingFactor)
	{
		mImageId = imageId;
		mImageParameters = imageParameters;
		mImagePixelSource = imagePixelSource;
		mDisplayParameters = displayParameters;
		mDisplayShutter = displayShutter;
		// This is an unmodifiable view: callers cannot change the list through it, but changes
		// made to the passed list still show through.
		mBitmapOverlays = Collections.unmodifiableList(bitmapOverlays);
		mPanelSize = panelSize;
		mUndersamplingFactor = undersamplingFactor;
	}

	public ImageId getImageId() {
		return mImageId;
	}

	/**
	 * Builds a new result object at each call from the same source and factor.
	 */
	public ImagePixelSourceResult getImagePixelSource() {
		return new ImagePixelSourceResult(mImagePixelSource, mUndersamplingFactor);
	}

	public ImageParameters getImageParameters() {
		return mImageParameters;
	}

	public DisplayParameters getDisplayParameters() {
		return mDisplayParameters;
	}

	public DisplayShutter getDisplayShutter() {
		return mDisplayShutter;
	}

	public List getBitmapOverlayList() {
		return mBitmapOverlays;
	}

	public Map getDisplayStates() {
		// A new map each time, so a caller that changes it does not affect other callers.
		Map result = Maps.newHashMap();

		result.put("BitmapOverlayEnabledKey", true);
		result.put("DisplayShutterEnabledKey", true);

		return result;
	}

	/**
	 * Always true, since the image data is supplied up front.
	 */
	public boolean hasValidImage() {
		return true;
	}

	public Dimension getPanelSize() {
		return mPanelSize;
	}
}
