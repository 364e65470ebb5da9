/*
 * Mutable carrier for a PeerReviewSessionInfo: the model constructor copies the session id and
 * username out, and each readResolve call builds a new, separate info from them.
 */
package com.syrobex.datamodels.externalpeerreview.transferobject;

import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;

public class PeerReviewSessionInfoTransferObject1 {

	private String mSessionId;
	private String mUsername;

	public PeerReviewSessionInfoTransferObject1() {
	}

	public PeerReviewSessionInfoTransferObject1(PeerReviewSessionInfo peerReviewSessionInfo) {
		mSessionId = peerReviewSessionInfo.getSessionId();
		mUsername = peerReviewSessionInfo.getUsername();
	}

	public PeerReviewSessionInfo readResolve() {
		return new PeerReviewSessionInfo(mSessionId, mUsername);
	}

}
