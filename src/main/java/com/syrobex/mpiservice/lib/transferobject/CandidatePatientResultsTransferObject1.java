/*
 * Serializable copy of CandidatePatientResults holding its candidate list.
 */
package com.syrobex.mpiservice.lib.transferobject;

import com.syrobex.mpiservice.lib.CandidatePatientResults;

import java.util.List;

/**
 * Candidate Patient Results Transfer Object.
 */
public class CandidatePatientResultsTransferObject1 {
	private List mCandidatePatientInfos;

	@SuppressWarnings("UnusedDeclaration")
	public CandidatePatientResultsTransferObject1() {
	}

	public CandidatePatientResultsTransferObject1(CandidatePatientResults res) {
		// Keeps the same list reference as the source; no copy is made here.
		mCandidatePatientInfos = res.getCandidatePatientInfos();
	}

	@SuppressWarnings("UnusedDeclaration")
	public CandidatePatientResults readResolve() {
		// The CandidatePatientResults constructor copies this list into a new ArrayList.
		return new CandidatePatientResults(mCandidatePatientInfos);
	}
}
