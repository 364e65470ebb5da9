/*
 * Immutable record of a failed dictation lock: either a lock error carrying owner and lock state,
 * or a free-text error; the fields of the other kind are null.
 */
package com.syrobex.rwl.dictation;

public final class LastError {

	private final boolean mIsLockError;
	public final String mLockOwner;
	public final String mLockState;

	public final String mUnknownErrorString;

	public LastError(String lockOwner, String lockState) {
		mIsLockError = true;
		this.mLockOwner = lockOwner;
		this.mLockState = lockState;
		mUnknownErrorString = null;
	}

	public LastError(String unknownErrorString) {
		mIsLockError = false;

		mLockOwner = null;
		mLockState = null;

		this.mUnknownErrorString = unknownErrorString;
	}

	public boolean isLockError() {
		return mIsLockError;
	}

}
