/*
 * Immutable description of a scanned document: a non-empty list of file infos plus a description,
 * a source label and an internal/external source type. The constructor rejects an empty list and
 * takes an immutable snapshot of it, so later changes to the caller's list don't reach this
 * object, and the getter returns that read-only copy. Equality and hashing cover all four fields,
 * and the file list is compared element by element in order.
 */
package com.syrobex.datamodels.scanneddocument;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ScannedDocumentInfo {

	public enum DocumentSourceType {
		INTERNAL,
		EXTERNAL
	}

	private final String mDocumentDescription;
	private final String mDocumentSourceLabel;
	private final DocumentSourceType mDocumentSourceType;
	private final List<ScannedFileInfo> mFileInfos;

	public ScannedDocumentInfo(final List<ScannedFileInfo> scannedFileInfos, final String documentDescription,
			final String documentSourceLabel,final DocumentSourceType documentSourceType) {
		// A null list fails here with a NullPointerException from isEmpty(). An empty list throws
		// IllegalArgumentException with a message built from the class name.
		Preconditions.checkArgument(!scannedFileInfos.isEmpty(), getClass().getSimpleName()
				+ " should contain at least one element ");
		// ImmutableList.copyOf also rejects null elements with a NullPointerException, so every
		// stored entry is non-null.
		mFileInfos = ImmutableList.copyOf(scannedFileInfos);
		mDocumentDescription = documentDescription;
		mDocumentSourceLabel = documentSourceLabel;
		mDocumentSourceType = documentSourceType;
	}

	public List<ScannedFileInfo> getScannedFileInfoList() {
		return mFileInfos;
	}

	public String getDocumentDescription() {
		return mDocumentDescription;
	}

	public String getDocumentSourceLabel() {
		return mDocumentSourceLabel;
	}

	public DocumentSourceType getDocumentSourceType() {
		return mDocumentSourceType;
	}

	@Override
	public String toString() {
		return ScannedDocumentInfo.class.getSimpleName() + ": "
			+ mFileInfos + ", "
			+ mDocumentSourceType + ", " 
			+ mDocumentSourceLabel + ", " 
			+ mDocumentDescription;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mDocumentDescription == null) ? 0 : mDocumentDescription.hashCode());
		result = prime * result + ((mDocumentSourceLabel == null) ? 0 : mDocumentSourceLabel.hashCode());
		result = prime * result + ((mDocumentSourceType == null) ? 0 : mDocumentSourceType.hashCode());
		result = prime * result + ((mFileInfos == null) ? 0 : mFileInfos.hashCode());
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScannedDocumentInfo other = (ScannedDocumentInfo) obj;
		if (mDocumentDescription == null) {
			if (other.mDocumentDescription != null) {
				return false;
			}
		} else if (!mDocumentDescription.equals(other.mDocumentDescription)) {
			return false;
		}
		if (mDocumentSourceLabel == null) {
			if (other.mDocumentSourceLabel != null) {
				return false;
			}
		} else if (!mDocumentSourceLabel.equals(other.mDocumentSourceLabel)) {
			return false;
		}
		// Enum constants are singletons, so comparing references is enough, and it also covers the
		// case where both sides are null.
		if (mDocumentSourceType != other.mDocumentSourceType) {
			return false;
		}
		if (mFileInfos == null) {
			if (other.mFileInfos != null) {
				return false;
			}
		} else if (!mFileInfos.equals(other.mFileInfos)) {
			return false;
		}
		return true;
	}
}
