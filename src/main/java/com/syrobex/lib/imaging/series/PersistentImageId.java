/*
 * Identifies one frame by series UID, SOP instance UID and frame number, without depending on
 * in-memory indices. The constructor rejects null UIDs and negative frames, so equals and hashCode
 * can use all three fields without null checks.
 */
package com.syrobex.lib.imaging.series;

import com.google.common.base.Preconditions;

public class PersistentImageId {

	/**
	 * An ordinary instance, so it equals any id built from the same two strings with frame 0.
	 */
	public static final PersistentImageId NOT_USED = new PersistentImageId("NOT_USED", "NOT_USED", 0);
	public static final int NO_DATASET_INDEX = -1;
	
	private final String mSeriesInstanceUid;
	private final String mSopInstanceUid;
	private final int mFrameNumber;

	public PersistentImageId(String seriesInstanceUid, String sopInstanceUid, int frameNumber) {
		super();
		// A negative frame throws IllegalArgumentException; a null UID throws
		// NullPointerException, and checkNotNull returns its argument so the check and the
		// assignment are one step.
		Preconditions.checkArgument(frameNumber >= 0);
		mSeriesInstanceUid = Preconditions.checkNotNull(seriesInstanceUid);
		mSopInstanceUid = Preconditions.checkNotNull(sopInstanceUid);
		mFrameNumber = frameNumber;
	}

	public String getSeriesInstanceUid() {
		return mSeriesInstanceUid;
	}

	public String getSopInstanceUid() {
		return mSopInstanceUid;
	}

	public int getFrameNumber() {
		return mFrameNumber;
	}

	@Override
	public String toString() {
		return "PersistentImageId ["
				+ "mSeriesInstanceUid=" + mSeriesInstanceUid 
				+ ", mSopInstanceUid=" + mSopInstanceUid
				+ ", mFrameNumber=" + mFrameNumber
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same three fields as equals, so equal ids always hash alike.
		result = prime * result + mFrameNumber;
		result = prime * result + mSeriesInstanceUid.hashCode(); // no need for NULL check since mSeriesInstanceUid is guaranteed non-null by constructor
		result = prime * result + mSopInstanceUid.hashCode(); // same here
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
		// Exact class comparison means a subclass instance never equals this class, which keeps
		// equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		PersistentImageId other = (PersistentImageId) obj;
		if (mFrameNumber != other.mFrameNumber) {
			return false;
		}
		if (!mSeriesInstanceUid.equals(other.mSeriesInstanceUid)) {
			return false;
		}
		if (!mSopInstanceUid.equals(other.mSopInstanceUid)) {
			return false;
		}
		return true;
	}

}
