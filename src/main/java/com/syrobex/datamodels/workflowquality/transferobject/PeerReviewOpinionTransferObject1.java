/*
 * Holds a peer review opinion as its user field name and note, and turns them back into a new
 * PeerReviewOpinion through setUserFieldName and setNote.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;

public class PeerReviewOpinionTransferObject1 {
    private String mUserFieldName;
    private String mNote;

    public PeerReviewOpinionTransferObject1() {
    }

    public PeerReviewOpinionTransferObject1(PeerReviewOpinion peerReviewOpinion) {
        this.mUserFieldName = peerReviewOpinion.getUserFieldName();
        this.mNote = peerReviewOpinion.getNote();
    }

    public PeerReviewOpinion readResolve() {
        PeerReviewOpinion peerReviewOpinion = new PeerReviewOpinion();
        peerReviewOpinion.setUserFieldName(mUserFieldName);
        peerReviewOpinion.setNote(mNote);
        return peerReviewOpinion;
    }

}
