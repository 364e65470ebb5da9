package com.syrobex.mpiservice.lib;

/**
 * Represents the Candidate Patient Information returned by the MPI Server.
 */
public class CandidatePatientInfo {
	/**
	 * Patient id and match confidence as received; neither is checked.
	 */
	private final String mPatientId;
	private final double mConfidence;

	public CandidatePatientInfo(String patientId, double confidence) {
		mPatientId = patientId;
		mConfidence = confidence;
	}

	public String getPatientId() {
		return mPatientId;
	}

	public double getConfidence() {
		return mConfidence;
	}
}
