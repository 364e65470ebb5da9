/*
 * Serializable copy of CandidatePatientInfo; its fields carry the values, and readResolve turns
 * them back into the domain object.
 */
package com.syrobex.mpiservice.lib.transferobject;

import com.syrobex.mpiservice.lib.CandidatePatientInfo;

/**
 * Candidate Patient Information Transfer Object.
 */

public class CandidatePatientInfoTransferObject1 {
	private String mPatientId;
	private double mConfidence;

	/**
	 * No-argument constructor for deserialization, which then fills the fields directly.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public CandidatePatientInfoTransferObject1() {
	}

	public CandidatePatientInfoTransferObject1(CandidatePatientInfo res) {
		mPatientId = res.getPatientId();
		mConfidence = res.getConfidence();
	}

	@SuppressWarnings("UnusedDeclaration")
	public CandidatePatientInfo readResolve() {
		return new CandidatePatientInfo(mPatientId, mConfidence);
	}
}
