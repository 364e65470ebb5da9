/*
 * Stores reformat settings as names plus a slice thickness, and looks each name up again on read.
 * If the stored names fail the checks in readResolve, it returns ReformatData.EMPTY rather than
 * partial data.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.serialization.protocol.UnsupportedObjectUtils;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ReformatData.MprMode;
import com.syrobex.viewer.layout.protocol.ReformatSlabbingAlgorithm;

public class ReformatDataTransferObject1 {

	private String mViewOrientation;
	private String mSlabbingAlgorithm;
	private Double mSliceThickness;
	private String mMprMode;

	public ReformatDataTransferObject1() {
	}

	public ReformatDataTransferObject1(ReformatData reformatData) {
		// Orientation and MPR mode may be null and are then stored as null. The slabbing algorithm
		// is read without a null check.
		mViewOrientation = reformatData.getViewOrientation() == null ? null : reformatData.getViewOrientation()
				.getOrientationName();
		mSlabbingAlgorithm = reformatData.getSlabbingAlgorithm().name();
		mSliceThickness = reformatData.getSlabThickness();
		mMprMode = reformatData.getMprMode() == null ? null : reformatData.getMprMode().name();
	}

	public ReformatData readResolve() {
		ViewOrientation viewOrientationName = mViewOrientation == null ? null : ViewOrientation
				.getEnum(mViewOrientation);
		ReformatSlabbingAlgorithm slabbingAlgorithm = ReformatSlabbingAlgorithm.lookup(mSlabbingAlgorithm);
		MprMode mprMode = mMprMode == null ? null : MprMode.lookup(mMprMode);
		// The slab check receives only the looked-up value. The orientation and MPR checks also
		// receive the stored name, so they can tell a name that was never stored from one that
		// failed to resolve.
		if (UnsupportedObjectUtils.isMissing(slabbingAlgorithm)
				|| UnsupportedObjectUtils.isSpecifiedButMissing(mViewOrientation, viewOrientationName)
				|| UnsupportedObjectUtils.isSpecifiedButMissing(mMprMode, mprMode)) {
			return ReformatData.EMPTY;
		}
		return new ReformatData(viewOrientationName, slabbingAlgorithm, mSliceThickness, mprMode);
	}
}
