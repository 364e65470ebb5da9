/*
 * Holds the status bar's state: the zoom mode and the invert flag, both seeded from the viewer
 * preferences, plus a partial-results flag and a loading percentage. Each setter notifies the
 * single listener; the boolean setters and the zoom setter skip the notification when the value is
 * unchanged.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.google.common.base.Preconditions;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;

public class StatusBarModel {

	private boolean mHasPartialResults = false;
	private ZoomMode mZoomMode;
	private boolean mIsInverted;
	private StatusBarModelListener mListener;
	private int mLoadingProgress;
	
	public StatusBarModel(ScannedDocViewerPreferences preferences) {
		mZoomMode = preferences.getScannedDocViewerZoomMode();
		mIsInverted = preferences.isScannedDocViewerInverted();
	}
	
	/**
	 * The flip goes through setIsInverted, so the value always changes and the listener is
	 * notified each time.
	 */
	public void toggleInvert() {
		setIsInverted(!mIsInverted);
	}

	public void setHasPartialResults(boolean hasPartialResults) {
		if (mHasPartialResults == hasPartialResults) {
			return;
		}
		mHasPartialResults = hasPartialResults;
		fireModelUpdated();
	}
	
	public boolean hasPartialResults() {
		return mHasPartialResults;
	}
	
	public void setIsInverted(boolean isInverted) {
		if (mIsInverted == isInverted) {
			return;
		}
		mIsInverted = isInverted;
		fireModelUpdated();
	}

	public boolean isIsInverted() {
		return mIsInverted;
	}

	public void setZoomMode(ZoomMode zoomMode) {
		if (mZoomMode.equals(zoomMode)) {
			return;
		}
		mZoomMode = zoomMode;
		fireModelUpdated();
	}

	public ZoomMode getZoomMode() {
		return mZoomMode;
	}
	
	public void setLoadingProgress(int loadingProgress) {
		// Accepts only 0 to 100 and throws IllegalArgumentException otherwise; unlike the other
		// setters, it notifies the listener even when the value is unchanged.
		Preconditions.checkArgument(loadingProgress >= 0 && loadingProgress <= 100);
		mLoadingProgress = loadingProgress;
		fireModelUpdated();
	}
	
	public int getLoadingProgress() {
		return mLoadingProgress;
	}
	
	/**
	 * A second listener is rejected with IllegalStateException; until a listener is set, changes
	 * are stored without any notification.
	 */
	public void setListener(StatusBarModelListener listener) {
		if (mListener != null) {
			throw new IllegalStateException("There can be only one listener on this model.");
		}
		mListener = listener;
	}
	
	private void fireModelUpdated() {
		if (mListener != null) {
			mListener.statusUpdate();
		}
	}
	
	public interface StatusBarModelListener {
		public void statusUpdate();
	}
}
