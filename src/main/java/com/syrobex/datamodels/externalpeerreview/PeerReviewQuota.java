/*
 * Immutable value for a peer review quota, the review period it covers and how many reviews are
 * done. equals and hashCode both use all three fields, and a null period equals only another null
 * period.
 */
package com.syrobex.datamodels.externalpeerreview;

public class PeerReviewQuota {

	private final int mPeerReviewQuota;
	private final String mReviewPeriod;
	private final int mPeerReviewsDone;

	public PeerReviewQuota(int peerReviewQuota, String reviewPeriod, int peerReviewsDone) {
		mPeerReviewQuota = peerReviewQuota;
		mReviewPeriod = reviewPeriod;
		mPeerReviewsDone = peerReviewsDone;
	}

	public int getPeerReviewQuota() {
		return mPeerReviewQuota;
	}

	public String getReviewPeriod() {
		return mReviewPeriod;
	}

	public int getPeerReviewsDone() {
		return mPeerReviewsDone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mPeerReviewQuota;
		result = prime * result + mPeerReviewsDone;
		// Worked example: quota 5, done 2, null period gives 1 * 31 + 5 = 36, then 36 * 31 + 2 =
		// 1118, then 1118 * 31 + 0 = 34658.
		result = prime * result + ((mReviewPeriod == null) ? 0 : mReviewPeriod.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PeerReviewQuota other = (PeerReviewQuota)obj;
		if (mPeerReviewQuota != other.mPeerReviewQuota) return false;
		if (mPeerReviewsDone != other.mPeerReviewsDone) return false;
		if (mReviewPeriod == null) {
			if (other.mReviewPeriod != null) return false;
		} else if (!mReviewPeriod.equals(other.mReviewPeriod)) return false;
		return true;
	}

}
