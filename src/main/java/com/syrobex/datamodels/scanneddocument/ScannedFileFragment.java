/*
 * Carries one piece of a scanned file: its bytes, its MIME type, and the file and fragment numbers
 * that place it. Equality and hashing cover all four fields and compare byte contents, while
 * toString prints only the fragment number, for example Fragment#3.
 */
package com.syrobex.datamodels.scanneddocument;

import com.google.common.base.Preconditions;

import java.util.Arrays;

public class ScannedFileFragment {

	private final byte [] mData;
	private final int mFileNumber;
	private final int mFragmentNumber;
	private final String mMimeType;

	public ScannedFileFragment(final String mimeType, final byte[] data, final int fileNumber, final int fragmentNumber) {
		// checkNotNull returns its argument, so validation and assignment happen together. A null
		// MIME type or data array throws NullPointerException, and the array is kept by reference,
		// not copied.
		mMimeType = Preconditions.checkNotNull(mimeType);
		mData = Preconditions.checkNotNull(data);
		// The ints are autoboxed to Integer for checkNotNull, so these two checks can never fail.
		// Any value is accepted, including zero and negative numbers.
		mFileNumber = Preconditions.checkNotNull(fileNumber);
		mFragmentNumber = Preconditions.checkNotNull(fragmentNumber);
	}

	public byte[] getData() {
		return mData;
	}

	public int getFileNumber() {
		return mFileNumber;
	}

	public int getFragmentNumber() {
		return mFragmentNumber;
	}

	public String getMimeType() {
		return mMimeType;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Fragment#").append(getFragmentNumber());
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(mData);
		result = prime * result + mFileNumber;
		result = prime * result + mFragmentNumber;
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
		ScannedFileFragment other = (ScannedFileFragment) obj;
		if (!Arrays.equals(mData, other.mData)) {
			return false;
		}
		if (mFileNumber != other.mFileNumber) {
			return false;
		}
		if (mFragmentNumber != other.mFragmentNumber) {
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
