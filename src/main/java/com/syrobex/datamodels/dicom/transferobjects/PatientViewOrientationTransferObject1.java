/*
 * Carries a patient view orientation as two direction letter ids, so it can travel as plain
 * strings and be turned back into the model object. readResolve maps each letter back to an
 * ImageDirection and falls back to a shared unsupported orientation when either direction cannot
 * be resolved.
 */
package com.syrobex.datamodels.dicom.transferobjects;

import com.syrobex.datamodels.dicom.ImageDirection;
import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.lib.serialization.protocol.UnsupportedObjectUtils;

public class PatientViewOrientationTransferObject1 {

	private String mRowDirection;
	private String mColumnDirection;

	public PatientViewOrientationTransferObject1() {
	}

	public PatientViewOrientationTransferObject1(PatientViewOrientation patientViewOrientation) {
		this.mRowDirection = patientViewOrientation.getRowDirection().getLetterId();
		this.mColumnDirection = patientViewOrientation.getColumnDirection().getLetterId();
	}

	public PatientViewOrientationTransferObject1(PatientViewOrientationTransferObject1 patientViewOrientationTransferObject) {
		mRowDirection = patientViewOrientationTransferObject.mRowDirection;
		mColumnDirection = patientViewOrientationTransferObject.mColumnDirection;
	}

	public PatientViewOrientation readResolve() {
		ImageDirection rowDirection = ImageDirection.lookupByLetterId(mRowDirection);
		ImageDirection columnDirection = ImageDirection.lookupByLetterId(mColumnDirection);

		// If either lookup is reported missing, the shared sentinel is returned instead of an
		// orientation built with a missing direction.
		if (UnsupportedObjectUtils.isMissing(rowDirection, columnDirection)) {
			return PatientViewOrientation.UNSUPPORTED_PATIENT_VIEW_ORIENTATION;
		}

		return new PatientViewOrientation(rowDirection, columnDirection);
	}

}
