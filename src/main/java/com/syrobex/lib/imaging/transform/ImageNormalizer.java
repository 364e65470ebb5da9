package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.ImageId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps each image's pixel values onto one shared normalized scale. Add all images with setScale
 * first; the first read freezes the state.
 */
public class ImageNormalizer {
	/**
	 * Substituted for a zero scale, which LinearTransform1D does not accept.
	 */
	private static final double NEARLY_ZERO_SCALE = 1e-20;

	/** Map from ImageId, to LinearTransform1D */
	private Map mImagePixelTransform = new HashMap();
	private boolean mInitialized = false;

	/**
	 * These start at 0 but are overwritten on the first setScale because mRangeSet is false, so 0
	 * never acts as a false bound.
	 */
	private double mGlobalRealMinimum = 0.0;
	private double mGlobalRealMaximum = 0.0;
	private double mGlobalPixelMinimum = 0.0;
	private double mGlobalPixelMaximum = 0.0;

	/** True iff any scale has yet been set. */
	private boolean mRangeSet = false;
	private LinearTransform1D mNormalizedPixelValueTransform = LinearTransform1D
			.createIdentityTransform();
	private boolean mAllScalesAreIdentical;

	/**
	 * Add an image which will take part in the global calculation. Must be called before calculateGlobalScale().
	 * @param imageId used to identify the image (by which it later can be queried).
	 * @param scale real-world calibration factor
	 * @param offset real-world calibration factor
	 * @param minPixelValue Minimum pixel value of the image.
	 * @param maxPixelValue Maximum pixel value of the image.
	 * @throws IllegalStateException if this is called after calculateGlobalScale().
	 */
	public synchronized void setScale(ImageId imageId, double scale, double offset, double minPixelValue,
			double maxPixelValue) throws IllegalStateException {
		if (mInitialized) {
			throw new IllegalStateException("Attempt to set image scale after the global scale has been calculated");
		}
		// Adding the same imageId again replaces its transform, but the global ranges still keep
		// that image's earlier extremes.
		mImagePixelTransform.put(imageId, createLinearTransform1D(scale, offset));

		if (minPixelValue < mGlobalPixelMinimum || !mRangeSet) {
			mGlobalPixelMinimum = minPixelValue;
		}
		if (maxPixelValue > mGlobalPixelMaximum || !mRangeSet) {
			mGlobalPixelMaximum = maxPixelValue;
		}
		// This assumes a positive scale. With a negative scale the real minimum comes from
		// maxPixelValue, and the assignments below could then widen the wrong bound.
		double realMinimumValue = minPixelValue * scale + offset;
		double realMaximumValue = maxPixelValue * scale + offset;
		if (realMinimumValue < mGlobalRealMinimum || !mRangeSet) {
			mGlobalRealMinimum = realMinimumValue;
		}
		if (realMaximumValue > mGlobalRealMaximum || !mRangeSet) {
			mGlobalRealMaximum = realMaximumValue;
		}
		mRangeSet = true;
	}

	private LinearTransform1D createLinearTransform1D(double scale, double offset) {
		// LinearTransform1D rejects a zero scale, so this substitute keeps a degenerate
		// calibration usable.
		if (scale == 0.0) {
			scale = NEARLY_ZERO_SCALE;
		}
		try {
			return new LinearTransform1D(scale, offset);
		} catch (TransformException e) {
			throw new IllegalStateException("Failed to create pixel-to-normalized transform with scale = " + scale
					+ " and offset " + offset + ": " + e);
		}
	}

	/**
	 * Not synchronized itself; it runs safely only through the synchronized getters. With no
	 * images it keeps the identity transform.
	 */
	public void calculateGlobalScale() {
		if (mInitialized) {
			return;
		}
		mAllScalesAreIdentical = allScalesAreIdenticalInternal();
		if (mAllScalesAreIdentical) {
			setSingleScale();
		} else {
			rescaleImagesToGlobal();
		}
		mInitialized = true;
	}

	private boolean allScalesAreIdenticalInternal() {
		if (mImagePixelTransform.isEmpty()) {
			return true;
		}
		Iterator it = mImagePixelTransform.values().iterator();
		LinearTransform1D scale = (LinearTransform1D)it.next();
		while (it.hasNext()) {
			// Equality is exact on both scale and offset, with no tolerance.
			if (!scale.equals((LinearTransform1D)it.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * When every image shares one calibration, that calibration becomes the global transform, and
	 * each image's own mapping becomes identity.
	 */
	private void setSingleScale() {
		boolean isFirst = true;
		for (Iterator it = mImagePixelTransform.keySet().iterator(); it.hasNext();) {
			ImageId imageId = (ImageId)it.next();
			if (isFirst) {
				mNormalizedPixelValueTransform = (LinearTransform1D)mImagePixelTransform.get(imageId);
				isFirst = false;
			}
			mImagePixelTransform.put(imageId, createLinearTransform1D(1.0, 0.0));
		}
	}

	private void rescaleImagesToGlobal() {
		// Rescale all images so that they're calibrated to the full range.
		double scale;
		double offset;
		// A range of zero means every image has a single pixel value, so a unit scale with the
		// real minimum as offset stands in.
		double globalPixelRange = mGlobalPixelMaximum - mGlobalPixelMinimum;
		if (globalPixelRange == 0.0) {
			scale = 1.0;
			offset = mGlobalRealMinimum;
		} else {
			// For example, pixels 0..100 mapping to real values -50..150 give scale 2 and offset
			// -50.
			scale = (mGlobalRealMaximum - mGlobalRealMinimum) / globalPixelRange;
			offset = mGlobalRealMinimum - (scale * mGlobalPixelMinimum);
		}
		// (normalized pixel value -> real value) = normalizedPixelValue * scale + offset
		mNormalizedPixelValueTransform = createLinearTransform1D(scale, offset);
		// Change each image's mapping from local-pixel to normalized pixel value.
		// The real value x = scale_n * x_n + offset_n = scale_1 * x_1 + offset_1,
		// which yields:
		// x_n = (scale_1 / scale_n) * x_1 + (offset_1 - offset_n) / scale_n
		// (local pixel value -> normalized pixel value) = localPixelValue * scale + offset
		if (scale == 0.0) {
			// A zero global scale leaves the per-image transforms unchanged.
			return;
		}
		for (Iterator it = mImagePixelTransform.keySet().iterator(); it.hasNext();) {
			ImageId imageId = (ImageId)it.next();
			LinearTransform1D pixelTransform1D = (LinearTransform1D)mImagePixelTransform.get(imageId);
			// We will have already checked that the scale isn't zero, so this should be fine.
			double imageScale = pixelTransform1D.getScale() / scale;
			// This solves scale*x_n + offset = s_i*x + o_i for x_n, so the normalized value
			// reproduces each image's real value.
			double imageOffset = (pixelTransform1D.getOffset() - offset) / scale;
			mImagePixelTransform.put(imageId, createLinearTransform1D(imageScale, imageOffset));
		}
	}

	/**
	 * @return true if all scales (normalized pixel value to real value calibrations) for all images are identical.
	 */
	public synchronized boolean allScalesAreIdentical() {
		calculateGlobalScale();
		return mAllScalesAreIdentical;
	}

	/**
	 * @return LinearTransform1D which converts from "pixel value normalized for scale/brightness/window-width" to "real
	 * (calibrated) value".
	 */
	public synchronized LinearTransform1D getNormalizedPixelValueTransform() {
		calculateGlobalScale();
		return mNormalizedPixelValueTransform;
	}

	/**
	 * @return the global pixel minimum, i.e. the smallest minimum pixel value set for any image.
	 */
	public synchronized double getGlobalPixelMinimum() {
		calculateGlobalScale();
		return mGlobalPixelMinimum;
	}

	/**
	 * @return the global pixel maximum, i.e. the largest maximum pixel value set for any image.
	 */
	public synchronized double getGlobalPixelMaximum() {
		calculateGlobalScale();
		return mGlobalPixelMaximum;
	}

	/**
	 * @return LinearTransform which converts from pixel value to "pixel value normalized for brightness/window-width".
	 * @throws IllegalArgumentException if no scale values for this image were set.
	 */
	public synchronized LinearTransform1D getPixelToNormalizedPixelTransform(ImageId imageId) {
		calculateGlobalScale();
		if (!mImagePixelTransform.containsKey(imageId)) {
			throw new IllegalArgumentException("No scale set for image " + imageId);
		}
		return (LinearTransform1D)mImagePixelTransform.get(imageId);
	}
}
