/*
 * Mutable carrier for a PeerReviewQuota that copies its three values out of the model and back in
 * through readResolve. A bare instance holds 0, null and 0, and readResolve turns those into a
 * quota with those values.
 */
package com.syrobex.datamodels.externalpeerreview.transferobject;

import com.syrobex.datamodels.externalpeerreview.PeerReviewQuota;

public class PeerReviewQuotaTransferObject1 {

	private int mPeerReviewQuota;
	private String mReviewPeriod;
	private int mPeerReviewsDone;

	public PeerReviewQuotaTransferObject1() {
	}

	public PeerReviewQuotaTransferObject1(PeerReviewQuota peerReviewQuota) {
		mPeerReviewQuota = peerReviewQuota.getPeerReviewQuota();
		mReviewPeriod = peerReviewQuota.getReviewPeriod();
		mPeerReviewsDone = peerReviewQuota.getPeerReviewsDone();
	}

	public PeerReviewQuota readResolve() {
		return new PeerReviewQuota(mPeerReviewQuota, mReviewPeriod, mPeerReviewsDone);
	}

}
