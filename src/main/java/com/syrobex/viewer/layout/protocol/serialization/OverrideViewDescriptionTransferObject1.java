/*
 * Stores an override as the overridden view plus the overriding values, and in readResolve builds
 * a new override through OverrideViewDescription.create. The overridden view is held as a plain
 * Object and cast to StudyContext on read.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.StudyContext;
import MelvaVo.ChronologyTag;
import MelvaVo.UnsupportedView;
import MelvaVo.OverrideViewDescription;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;

public class OverrideViewDescriptionTransferObject1 {

	private Object mView;
	private String mChronologyTag;
	private Grid mImageGridSize;
	private boolean mIsRequired;
	private PatientViewOrientation mPatientOrientation;
	private ViewWindowLevel mViewWindowLevel;
	private ReformatData mReformatData;

	public OverrideViewDescriptionTransferObject1() {
	}

	public OverrideViewDescriptionTransferObject1(OverrideViewDescription overrideViewDescription) {
		mView = overrideViewDescription.getOriginal();
		mChronologyTag = overrideViewDescription.getSource().getTag();
		mImageGridSize = overrideViewDescription.getGrid();
		mIsRequired = overrideViewDescription.isLinked();
		mPatientOrientation = overrideViewDescription.getOrientation();
		mViewWindowLevel = overrideViewDescription.getWindowLevel();
		mReformatData = overrideViewDescription.getReformatData();
	}

	public StudyContext readResolve() {
		if (mReformatData == ReformatData.EMPTY || mPatientOrientation == PatientViewOrientation.UNSUPPORTED_PATIENT_VIEW_ORIENTATION) {
			return UnsupportedView.INSTANCE;
		}
		// Only overrides of a default view are rebuilt. An override of any other view reads back
		// as UnsupportedView.
		if (!((StudyContext) mView).isDefault()) {
			return UnsupportedView.INSTANCE;
		}
		// A missing tag stays null instead of going through ChronologyTag.forTag, and the required
		// flag is passed boxed as a Boolean.
		return OverrideViewDescription.create((StudyContext) mView,
				(mChronologyTag == null) ? null : ChronologyTag.forTag(mChronologyTag),
				Boolean.valueOf(mIsRequired), mImageGridSize, mPatientOrientation, mViewWindowLevel, mReformatData);
	}
}
