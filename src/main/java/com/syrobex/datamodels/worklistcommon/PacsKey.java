/*
 * Holds an immutable pair of accession number and requested procedure ID that identifies one
 * requested procedure. The constructor rejects nulls, and equals and hashCode both use the two
 * fields, so instances can serve as map or set keys.
 */
package com.syrobex.datamodels.worklistcommon;

import com.google.common.base.Preconditions;

public final class PacsKey {
	private final String mAccessionNumber;
	private final String mRequestedProcedureId;

	/**
	 * Preconditions.checkNotNull throws NullPointerException with the given message on a null
	 * argument, so both fields are non-null once constructed.
	 */
	public PacsKey(String accessionNumber, String requestedProcedureId) {
		mAccessionNumber =
				Preconditions.checkNotNull(accessionNumber, "accession number cannot be null");
		mRequestedProcedureId =
				Preconditions.checkNotNull(requestedProcedureId, "requested procedure ID cannot be null");
	}

	public String getAccessionNumber() {
		return mAccessionNumber;
	}

	public String getRequestedProcedureId() {
		return mRequestedProcedureId;
	}

	@Override
	public String toString() {
		return "AccNum: " + mAccessionNumber + ", ProcId: " + mRequestedProcedureId;
	}

	@Override
	public int hashCode() {
		// Combines the two field hashes with the usual 31 multiplier, matching the fields that
		// equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mAccessionNumber == null) ? 0 : mAccessionNumber.hashCode());
		result = prime * result
				+ ((mRequestedProcedureId == null) ? 0 : mRequestedProcedureId
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final PacsKey other = (PacsKey) obj;
		if (mAccessionNumber == null) {
			if (other.mAccessionNumber != null) {
				return false;
			}
		}
		else if (!mAccessionNumber.equals(other.mAccessionNumber)) {
			return false;
		}
		if (mRequestedProcedureId == null) {
			if (other.mRequestedProcedureId != null) {
				return false;
			}
		}
		else if (!mRequestedProcedureId.equals(other.mRequestedProcedureId)) {
			return false;
		}
		return true;
	}
}
