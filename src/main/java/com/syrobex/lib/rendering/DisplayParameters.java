/*
 * Mutable view state for one displayed image: the colourmap parameters plus flip, rotation, zoom,
 * pan, screen aspect ratio and anchor point. The copy constructor and copyState copy every field,
 * and the colourmap settings are copied into the existing colourmap object. Window level changes
 * are passed on to the colourmap parameters, which clamp negative widths to zero.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.WindowLevel;

public class DisplayParameters {
	/**
	 * A two-entry colourmap over the range 0..1. This static instance is mutable, so calls to its
	 * setters affect every user of it.
	 */
	public static final DisplayParameters NULL_INSTANCE =
			new DisplayParameters(new ColourmapParameters(2, 0, 1));

	public static final boolean DEFAULT_FLIP = false;
	public static final double DEFAULT_ROTATION_ANGLE = 0;
	public static final double DEFAULT_RELATIVE_ZOOM_FACTOR = 1;
	public static final double DEFAULT_PAN_X = 0;
	public static final double DEFAULT_PAN_Y = 0;
	/**
	 * -1 marks the aspect ratio as unset; unsetScreenAspectRatio restores this value.
	 */
	public static final double DEFAULT_ASPECT_RATIO = -1;

	private ColourmapParameters mColourmapParameters;

	private boolean mFlipX = false;
	private boolean mFlipY = false;
	private double mRotationAngle = 0;
	private double mRelativeZoomFactor = 1;
	private double mShiftX = 0;
	private double mShiftY = 0;
	private double mScreenAspectRatio = -1;
	private AnchorPoint mAnchorPoint = AnchorPoint.Center;

	public DisplayParameters(ColourmapParameters colourmapParameters) {
		mColourmapParameters = colourmapParameters;
	}

	public DisplayParameters(DisplayParameters that) {
		// Builds its own colourmap object first, so copyState fills that object and does not share
		// the source's.
		mColourmapParameters = new ColourmapParameters(that.mColourmapParameters);
		copyState(that);
	}

	public void copyState(DisplayParameters that) {
		mFlipX = that.mFlipX;
		mFlipY = that.mFlipY;
		mRotationAngle = that.mRotationAngle;
		mRelativeZoomFactor = that.mRelativeZoomFactor;
		mShiftX = that.mShiftX;
		mShiftY = that.mShiftY;
		mScreenAspectRatio = that.mScreenAspectRatio;
		mAnchorPoint = that.mAnchorPoint;
		// Copies into the current colourmap object; its size stays its own.
		mColourmapParameters.copyState(that.mColourmapParameters);
	}

	public ColourmapParameters getColourmapParameters() {
		return mColourmapParameters;
	}

	public void setColourmapParameters(ColourmapParameters colourmapParameters) {
		mColourmapParameters = colourmapParameters;
	}

	public WindowLevel getWindowLevel() {
		// Returns a new WindowLevel built from the stored one, not the stored object itself.
		return new WindowLevel(mColourmapParameters.getRealWindowLevel());
	}

	public void setWindowLevel(WindowLevel windowLevel) {
		mColourmapParameters.setRealWindowLevel(windowLevel);
	}

	/**
	 * A horizontal delta moves the centre and a vertical delta changes the width. Width 100 and
	 * centre 40 with dH 5 and dV -120 give width -20, which is clamped to 0, with centre 45.
	 */
	public void modifyWindowLevel(double deltaHorizontal, double deltaVertical) {
		final WindowLevel currentWLDW = mColourmapParameters.getRealWindowLevel();
		final WindowLevel modifiedWLDW =
				WindowLevel.createWindowLevelFromWidthCentre(
						currentWLDW.getWidth() + deltaVertical,
						currentWLDW.getCentre() + deltaHorizontal);

		mColourmapParameters.setRealWindowLevel(modifiedWLDW);
	}

	public boolean getFlipX() {
		return mFlipX;
	}

	public boolean getFlipY() {
		return mFlipY;
	}

	public void setFlipX(boolean flip) {
		mFlipX = flip;
	}

	public void setFlipY(boolean flip) {
		mFlipY = flip;
	}

	public void setRotationAngle(double rotationAngle) {
		// Wraps the angle into -π..π: 3π/2 becomes 3π/2 - 2π = -π/2.
		mRotationAngle = Math.IEEEremainder(rotationAngle, 2 * Math.PI);
	}

	public double getRotationAngle() {
		return mRotationAngle;
	}

	public void setRelativeZoomFactor(double relativeZoomFactor) {
		mRelativeZoomFactor = relativeZoomFactor;
	}

	public double getRelativeZoomFactor() {
		return mRelativeZoomFactor;
	}

	public void setPan(double x, double y) {
		mShiftX = x;
		mShiftY = y;
	}

	public double getPanX() {
		return mShiftX;
	}

	public double getPanY() {
		return mShiftY;
	}

	public void setScreenAspectRatio(double screenAspectRatio) {
		mScreenAspectRatio = screenAspectRatio;
	}

	public void unsetScreenAspectRatio() {
		setScreenAspectRatio(DisplayParameters.DEFAULT_ASPECT_RATIO);
	}

	public double getScreenAspectRatio() {
		return mScreenAspectRatio;
	}

	public AnchorPoint getAnchorPoint() {
		return mAnchorPoint;
	}

	public void setAnchorPoint(AnchorPoint anchorPoint) {
		mAnchorPoint = anchorPoint;
	}
}
