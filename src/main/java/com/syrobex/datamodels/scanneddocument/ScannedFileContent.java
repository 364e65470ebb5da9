/*
 * Holds a scanned file's raw bytes together with its MIME type, and both must be non-null.
 * Equality and hashing compare the array contents, not the array identity.
 */
package com.syrobex.datamodels.scanneddocument;

import com.google.common.base.Preconditions;

import java.util.Arrays;

public class ScannedFileContent {

	private final byte [] mData;
	private final String mMimeType;

	public ScannedFileContent(final byte[] data, final String mimeType) {
		Preconditions.checkNotNull(data);
		Preconditions.checkNotNull(mimeType);
		// The array is stored as given, not copied, and getData returns that same array. Writes
		// made by the caller or by a reader therefore change this object's content and its hash
		// code.
		mData = data;
		mMimeType = mimeType;
	}

	public byte[] getData() {
		return mData;
	}

	public String getMimeType() {
		return mMimeType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(mData);
		result = prime * result + ((mMimeType == null) ? 0 : mMimeType.hashCode());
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
		ScannedFileContent other = (ScannedFileContent) obj;
		if (!Arrays.equals(mData, other.mData)) {
			return false;
		}
		if (mMimeType == null) {
			if (other.mMimeType != null) {
				return false;
			}
		} else if (!mMimeType.equals(other.mMimeType)) {
			return false;
		}
		return true;
	}
}
