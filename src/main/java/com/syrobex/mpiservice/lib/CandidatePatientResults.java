package com.syrobex.mpiservice.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the Candidate Patient Results returned by the MPI Server.
 */
public class CandidatePatientResults {
	/**
	 * Holds its own copy of the list given to the constructor; the getter returns that copy
	 * itself, so callers can change it.
	 */
	private final List mCandidatePatientInfos;

	public CandidatePatientResults(List candidatePatientInfos) {
		mCandidatePatientInfos = new ArrayList(candidatePatientInfos);
	}

	public List getCandidatePatientInfos() {
		return mCandidatePatientInfos;
	}
}
