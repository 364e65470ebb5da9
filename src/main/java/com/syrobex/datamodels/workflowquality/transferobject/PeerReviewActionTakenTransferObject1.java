/*
 * Carries a peer review action taken as its user field name and note, read through the deprecated
 * name accessor, and rebuilds a new PeerReviewActionTaken from them. Only these two values cross
 * over.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.PeerReviewActionTaken;

public class PeerReviewActionTakenTransferObject1 {
    private String mUserFieldName;
    private String mNote;

    public PeerReviewActionTakenTransferObject1() {
    }

    public PeerReviewActionTakenTransferObject1(PeerReviewActionTaken peerReviewActionTaken) {
        this.mUserFieldName = peerReviewActionTaken.getUserFieldName();
        this.mNote = peerReviewActionTaken.getNote();
    }

    public PeerReviewActionTaken readResolve() {
        PeerReviewActionTaken peerReviewActionTaken = new PeerReviewActionTaken();
        peerReviewActionTaken.setUserFieldName(mUserFieldName);
        peerReviewActionTaken.setNote(mNote);
        return peerReviewActionTaken;
    }

}
