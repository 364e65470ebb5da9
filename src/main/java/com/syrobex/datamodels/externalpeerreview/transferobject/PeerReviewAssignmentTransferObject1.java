/*
 * Mutable carrier for a PeerReviewAssignment: the no-argument constructor leaves the field null
 * for later filling, and readResolve builds a fresh assignment from whatever it holds.
 */
package com.syrobex.datamodels.externalpeerreview.transferobject;

import com.syrobex.datamodels.externalpeerreview.PeerReviewAssignment;

public class PeerReviewAssignmentTransferObject1 {

	private String mPriorAccessionNumber;

	public PeerReviewAssignmentTransferObject1() {
	}

	public PeerReviewAssignmentTransferObject1(PeerReviewAssignment peerReviewAssignment) {
		mPriorAccessionNumber = peerReviewAssignment.getPriorAccessionNumber();
	}

	public PeerReviewAssignment readResolve() {
		return new PeerReviewAssignment(mPriorAccessionNumber);
	}

}
