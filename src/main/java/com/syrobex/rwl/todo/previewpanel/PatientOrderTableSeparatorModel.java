/*
 * Holds what a separator header shows for one candidate patient: the patient, the active order,
 * that patient's orders and a match confidence. A null confidence is logged and replaced by 0, so
 * display code can format it without a null check. Relevance is not stored here. setRelevant and
 * isRelevant forward to the CandidatePatientIdManager by patient ID, so models that share a
 * manager and a patient ID share the same answer.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.worklist.integration.CandidatePatientIdManager;

import java.util.Collections;
import java.util.List;

public class PatientOrderTableSeparatorModel {

	private final WorklistPatient mPatient;
	private final WorklistOrder mActiveOrder;
	private final List mPatientOrderList;
	private final Double mConfidenceLevel;
	private final CandidatePatientIdManager mCandidatePatientIdManager;

	public PatientOrderTableSeparatorModel(WorklistPatient patient, WorklistOrder activeOrder,
			List patientOrderList, Double confidenceLevel, CandidatePatientIdManager candidatePatientIdManager) {
		mPatient = patient;
		mActiveOrder = activeOrder;
		mPatientOrderList = patientOrderList;

		mCandidatePatientIdManager = candidatePatientIdManager;

		if (confidenceLevel == null) {
			DebugManager.getDefault().printWarning(
					"Confidence level for patient " + patient + " was not defined. Falling back to 0%.");
			confidenceLevel = 0d;
		}
		mConfidenceLevel = confidenceLevel;
	}

	public WorklistPatient getPatient() {
		return mPatient;
	}

	public WorklistOrder getActiveOrder() {
		return mActiveOrder;
	}

	/**
	 * A read-only view over the caller's list, so changes the caller makes later show through.
	 */
	public List getPatientOrderList() {
		return Collections.unmodifiableList(mPatientOrderList);
	}

	public Double getConfidenceLevel() {
		return mConfidenceLevel;
	}

	public void setRelevant(boolean relevant) {
		// The patient ID is read from the patient on every call and used as the key, so setting
		// relevance here affects every order of that candidate patient.
		mCandidatePatientIdManager.setCandidatePatientRelevant(mPatient.getPatientId(), relevant);
	}

	public boolean isRelevant() {
		return mCandidatePatientIdManager.isCandidatePatientRelevant(mPatient.getPatientId());
	}
}
