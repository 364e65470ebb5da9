/*
 * Immutable value holding one prior accession number; two assignments are equal exactly when those
 * numbers are equal, including when both are null, and hashCode agrees with equals.
 */
package com.syrobex.datamodels.externalpeerreview;

public class PeerReviewAssignment {

	private final String mPriorAccessionNumber;

	public PeerReviewAssignment(String priorAccessionNumber) {
		mPriorAccessionNumber = priorAccessionNumber;
	}

	public String getPriorAccessionNumber() {
		return mPriorAccessionNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null number adds 0, giving 31 overall; otherwise the result is 31 plus the string's
		// hash.
		result = prime * result + ((mPriorAccessionNumber == null) ? 0 : mPriorAccessionNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PeerReviewAssignment other = (PeerReviewAssignment)obj;
		if (mPriorAccessionNumber == null) {
			if (other.mPriorAccessionNumber != null) return false;
		} else if (!mPriorAccessionNumber.equals(other.mPriorAccessionNumber)) return false;
		return true;
	}

}
