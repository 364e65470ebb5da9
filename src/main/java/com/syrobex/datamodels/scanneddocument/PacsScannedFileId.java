/*
 * Immutable identifier for a scanned file that pairs an external id with a document-source id.
 * Equality and hashing use both strings, and two null fields count as matching, so instances built
 * from equal strings work the same as map or set keys.
 */
package com.syrobex.datamodels.scanneddocument;

public class PacsScannedFileId implements ScannedFileId {

	private final String mExternalId;
	private final String mDocumentSourceId;

	public PacsScannedFileId(final String externalId, final String documentSourceId) {
		mExternalId = externalId;
		mDocumentSourceId = documentSourceId;
	}

	public String getDocumentSourceId() {
		return mDocumentSourceId;
	}

	public String getExternalId() {
		return mExternalId;
	}

	@Override
	public String toString() {
		return PacsScannedFileId.class.getSimpleName() + "{"
				+ "externalId=[" + mExternalId + "], "
				+ "documentSourceId=[" + mDocumentSourceId + "]"
				+ "}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The source id is mixed in before the external id, so swapping the two values usually
		// gives a different hash.
		result = prime * result + ((mDocumentSourceId == null) ? 0 : mDocumentSourceId.hashCode());
		result = prime * result + ((mExternalId == null) ? 0 : mExternalId.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes instead of using instanceof means an instance of a subclass
		// never equals a PacsScannedFileId, even when its fields are the same.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PacsScannedFileId other = (PacsScannedFileId) obj;
		if (mDocumentSourceId == null) {
			if (other.mDocumentSourceId != null) {
				return false;
			}
		} else if (!mDocumentSourceId.equals(other.mDocumentSourceId)) {
			return false;
		}
		if (mExternalId == null) {
			if (other.mExternalId != null) {
				return false;
			}
		} else if (!mExternalId.equals(other.mExternalId)) {
			return false;
		}
		return true;
	}
}
