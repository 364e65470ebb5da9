package com.syrobex.worklist.integration;

/**
 * A patient ID that may belong to the current patient, with how confident the match is.
 */
public class CandidatePatient {
    private final String mPatientId;
    /**
     * Boxed, so it can be null; compare levels with that in mind.
     */
    private final Double mConfidenceLevel;

    public CandidatePatient(String patientId, Double confidenceLevel) {
        mPatientId = patientId;
        mConfidenceLevel = confidenceLevel;
    }

    public String getPatientId() {
        return mPatientId;
    }

    public Double getConfidenceLevel() {
        return mConfidenceLevel;
    }
}
