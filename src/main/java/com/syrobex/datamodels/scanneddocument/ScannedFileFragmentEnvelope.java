/*
 * Wraps one result of fragment delivery: either a fragment or a ServiceException, plus a flag that
 * marks the last envelope. Each constructor fills one of the two payload fields and sets the other
 * to null, so hasException tells a reader which getter to use. equals compares exceptions by
 * content through the nested ExceptionComparatorWrapper, which matches on message, concrete class
 * and stack trace.
 */
package com.syrobex.datamodels.scanneddocument;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Arrays;

public class ScannedFileFragmentEnvelope {

	private final ServiceException mException;
	private final ScannedFileFragment mFragment;
	private final boolean mIsFinished;

	public ScannedFileFragmentEnvelope(final ServiceException exception, final boolean isFinished) {
		mException = exception;
		mIsFinished = isFinished;
		mFragment = null;
	}
	
	public ScannedFileFragmentEnvelope(final ScannedFileFragment fragment, final boolean isFinished) {
		mException = null;
		mFragment = fragment;
		mIsFinished = isFinished;
	}

	public boolean isFinished() {
		return mIsFinished;
	}

	public boolean hasException() {
		return mException != null;
	}
	
	public ServiceException getException() {
		return mException;
	}
	
	public ScannedFileFragment getFragment() {
		return mFragment;
	};
	
	@Override
	public String toString() {
		String whatIsInIt = "";
		if (mException != null) {
			whatIsInIt = mException.getMessage();
		} else {
			whatIsInIt = mFragment.toString();
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("Enveloppe[").append(whatIsInIt).append(", isFinished: ").append(mIsFinished).append("]");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mException == null) ? 0 : mException.hashCode());
		result = prime * result + ((mFragment == null) ? 0 : mFragment.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (mIsFinished ? 1231 : 1237);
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
		final ScannedFileFragmentEnvelope other = (ScannedFileFragmentEnvelope) obj;
		if (mException == null) {
			if (other.mException != null) {
				return false;
			}
		} else if (other.mException == null || !new ExceptionComparatorWrapper(mException).equals(new ExceptionComparatorWrapper(other.mException))) {
			return false;
		}
		if (mFragment == null) {
			if (other.mFragment != null) {
				return false;
			}
		} else if (!mFragment.equals(other.mFragment)) {
			return false;
		}
		if (mIsFinished != other.mIsFinished) {
			return false;
		}
		return true;
	}

	/**
	 * Captures an exception's message, concrete class and stack trace when constructed, so two
	 * exceptions can be compared and hashed by content.
	 */
	public static class ExceptionComparatorWrapper {

		private final String mDetailMessage;
		private final Class<? extends Exception> mExceptionClass;
		private final StackTraceElement[] mStackTrace;

		public ExceptionComparatorWrapper(final Exception exception) {
			mStackTrace = exception.getStackTrace();
			mDetailMessage = exception.getMessage();
			mExceptionClass = exception.getClass();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((mDetailMessage == null) ? 0 : mDetailMessage.hashCode());
			result = prime * result + ((mExceptionClass == null) ? 0 : mExceptionClass.hashCode());
			result = prime * result + Arrays.hashCode(mStackTrace);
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
			final ExceptionComparatorWrapper other = (ExceptionComparatorWrapper) obj;
			if (mDetailMessage == null) {
				if (other.mDetailMessage != null) {
					return false;
				}
			} else if (!mDetailMessage.equals(other.mDetailMessage)) {
				return false;
			}
			// Class objects are compared by identity, so an exception of a subclass doesn't match
			// one of its parent class.
			if (mExceptionClass == null) {
				if (other.mExceptionClass != null) {
					return false;
				}
			} else if (mExceptionClass != other.mExceptionClass) {
				return false;
			}
			// Frames are compared pairwise with StackTraceElement.equals, so both traces must have
			// the same length and equal frames in the same order.
			if (!Arrays.equals(mStackTrace, other.mStackTrace)) {
				return false;
			}
			return true;
		}
	}
}
