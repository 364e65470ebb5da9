/*
 * Holds one flag saying whether image operations are allowed, starting as false, and notifies a
 * single listener only when the flag actually changes; the toolbar reads the flag on each
 * notification to enable or disable its actions.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

public class ScannedDocViewerToolbarModel {
	
	private boolean mImageOperationEnabled = false;
	private ScannedDocViewerToolbarModelListener mListener;
	
	public void setImageOperationEnabled(boolean imageOperationEnabled) {
		if (mImageOperationEnabled == imageOperationEnabled) {
			return;
		}
		mImageOperationEnabled = imageOperationEnabled;
		fireModelChanged();
		
	}
	
	public boolean isImageOperationEnabled() {
		return mImageOperationEnabled;
	}

	public void setListener(ScannedDocViewerToolbarModelListener listener) {
		if (mListener != null) {
			throw new IllegalStateException("Listener already set");
		}
		mListener = listener;
	}
	
	private void fireModelChanged() {
		if (mListener != null) {
			mListener.modelChanged();
		}
	}
	
	public interface ScannedDocViewerToolbarModelListener {

		public void modelChanged();
	}
	
}
