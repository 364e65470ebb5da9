/*
 * Caches each step's image in a chain of rendering steps. render returns the cached image unless
 * this step or one before it has changed. Otherwise it renders the previous step first, clears the
 * flags, disposes the old image and builds a new one with createImage. The modified flags stay
 * true until the next render. A step bumps its state tracker when it becomes modified, and the
 * following step watches that tracker to detect upstream changes.
 */
package com.syrobex.lib.rendering.jai;

import DataStructures.StateTracker;
import DataStructures.StateWatcher;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.Interpolation;

import javax.media.jai.PlanarImage;

public abstract class RenderingStep {

	private boolean mIsChainModified = true;
	private boolean mIsModified = true;

	private StateTracker mState = new StateTracker();

	private StateWatcher mPreviousState = null;

	private RenderingStep mPreviousStep = null;

	private PlanarImage mImage = null;

	private Interpolation mInterpolation = Interpolation.NORMAL;
	private Interpolation mLastInterpolation = Interpolation.NORMAL;

	public final PlanarImage render(ImageRenderParameters params) {
		if (!isChainModified(params)) {
			return mImage;
		}

		mLastInterpolation = mInterpolation;

		PlanarImage previousImage = null;
		if (mPreviousStep != null) {
			previousImage = mPreviousStep.render(params);
		}

		resetModified(params);

		if (mImage != null) {
			mImage.dispose();
		}

		// An upstream step that yielded no image leaves this one empty, while a first step with no
		// previous step still gets createImage called with null.
		if (previousImage == null && mPreviousStep != null) {
			mImage = null;
		} else {
			mImage = createImage(previousImage, params);
		}

		return mImage;
	}

	public void setPreviousStep(RenderingStep previousStep) {
		if (mPreviousStep != previousStep) {
			mPreviousStep = previousStep;
			mPreviousState = new StateWatcher(previousStep.getState());
			setModified();
		}
	}

	public void setFastInterpolation() {
		mInterpolation = Interpolation.FAST;
	}

	public void setMediumInterpolation() {
		mInterpolation = Interpolation.MEDIUM_FAST;
	}

	public void setNormalInterpolation() {
		mInterpolation = Interpolation.NORMAL;
	}

	public boolean usingFastInterpolation() {
		return mInterpolation == Interpolation.FAST;
	}

	public Interpolation getInterpolation() {
		return mInterpolation;
	}

	public abstract PlanarImage createImage(PlanarImage previousImage, ImageRenderParameters params);

	public abstract boolean testForModification(ImageRenderParameters params);

	public void clearModification(ImageRenderParameters params) {
		// Default does nothing
	}

	public boolean isChainModified(ImageRenderParameters params) {
		if (mIsChainModified) {
			return true;
		}

		mIsChainModified = isModified(params);

		if (!mIsChainModified && mPreviousStep != null) {
			// If this step itself is unchanged, the result is true when upstream reports a change
			// or when the watched upstream tracker has moved since the last render.
			mIsChainModified = mPreviousStep.isChainModified(params) || mPreviousState.hasChanged();
		}

		return mIsChainModified;
	}

	public boolean isModified(ImageRenderParameters params) {
		if (mIsModified) {
			return true;
		}

		// Interpolation is compared with the value recorded at the last render, so switching to
		// fast and back before rendering counts as no change.
		mIsModified = mLastInterpolation != mInterpolation || testForModification(params);

		if (mIsModified) {
			mState.change();
		}

		return mIsModified;
	}

	public void setModified() {
		// The tracker is bumped only on the transition to modified, so repeated calls count as one
		// change for the next step's watcher.
		if (!mIsModified) {
			mState.change();
		}

		mIsModified = true;
	}

	private void resetModified(ImageRenderParameters params) {
		mIsChainModified = false;
		mIsModified = false;

		if (mPreviousState != null) {
			mPreviousState.update();
		}

		clearModification(params);
	}

	private StateTracker getState() {
		return mState;
	}

	public void release() {
		if (mImage != null) {
			mImage.dispose();
		}
		mImage = null;

		setModified();
	}

	public static boolean isSameImageId(ImageId lastImageId, ImageId imageId) {
		// A null last id matches only a null id.
		if (lastImageId == null) {
			return lastImageId == imageId;
		}
		return lastImageId.equals(imageId);
	}
}
