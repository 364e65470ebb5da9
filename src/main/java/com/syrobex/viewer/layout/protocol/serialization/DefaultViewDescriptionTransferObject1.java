/*
 * Captures a default view state as strings and value objects and turns it back into a ViewStates
 * in readResolve. The chronology tag is kept as its tag text and resolved through
 * ChronologyTag.forTag on read. Views whose dataset type, orientation or reformat data cannot be
 * used come back as the shared UnsupportedView instance instead.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.ImageDatasetType;
import MelvaVo.ViewStates;
import MelvaVo.StudyContext;
import MelvaVo.ChronologyTag;
import MelvaVo.UnsupportedView;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.UUID;

public class DefaultViewDescriptionTransferObject1 {

	private String mUniqueId;
	private boolean mReadOnly;
	private DatasetType mDatasetType;
	private String mChronologyTag;
	private Grid mImageGridSize;
	private boolean mIsRequired;
	private PatientViewOrientation mPatientOrientation;
	private ViewWindowLevel mViewWindowLevel;
	private ReformatData mReformatData;

	public DefaultViewDescriptionTransferObject1() {
	}

	public DefaultViewDescriptionTransferObject1(ViewStates defaultViewDescription) {
		mUniqueId = defaultViewDescription.getUuid().toString();
		mReadOnly = defaultViewDescription.isActive();
		mDatasetType = defaultViewDescription.getDatasetType();
		mChronologyTag = defaultViewDescription.getSource().getTag();
		mImageGridSize = defaultViewDescription.getGrid();
		mIsRequired = defaultViewDescription.isLinked();
		mPatientOrientation = defaultViewDescription.getOrientation();
		mViewWindowLevel = defaultViewDescription.getWindowLevel();
		mReformatData = defaultViewDescription.getReformatData();
	}

	public StudyContext readResolve() {
		// The id is parsed before the checks below, so a malformed id string throws even for a
		// view that would otherwise be discarded.
		UUID uniqueId = UUID.fromString(mUniqueId);
		if (mDatasetType == ImageDatasetType.INSTANCE || mPatientOrientation == PatientViewOrientation.UNSUPPORTED_PATIENT_VIEW_ORIENTATION) {
			return UnsupportedView.INSTANCE;
		}
		// ReformatData.EMPTY is what ReformatDataTransferObject1 returns when its stored names no
		// longer resolve, so such views are dropped as well.
		if (mReformatData == ReformatData.EMPTY) {
			return UnsupportedView.INSTANCE;
		}
		return new ViewStates(uniqueId, mReadOnly, mDatasetType, ChronologyTag.forTag(mChronologyTag),
				mIsRequired, mImageGridSize, mPatientOrientation, mViewWindowLevel, mReformatData);
	}
}
