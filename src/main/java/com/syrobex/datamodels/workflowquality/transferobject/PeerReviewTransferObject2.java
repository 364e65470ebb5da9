/*
 * Carries a peer review's values in the same way as PeerReviewTransferObject1, but stores the
 * actions taken in a new ArrayList. This object therefore owns its own list, fixed at
 * construction, rather than the collection the review hands out. readResolve builds a new
 * PeerReview, sets the scalar fields, the order info and the opinion, and adds every action from
 * the list.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeerReviewTransferObject2 {
    private String mId;
    private OrderInfo mOrderInfo;
    private String mComments;
    private String mReviewee;
    private PeerReviewOpinion mOpinion;
    private List mActionsTaken;
    private String mReviewer;
    private Date mReviewedOn;

    public PeerReviewTransferObject2() {
    }

    public PeerReviewTransferObject2(PeerReview peerReview) {
        this.mId = peerReview.getIdStr();
        this.mOrderInfo = peerReview.getOrderInfo();
        this.mComments = peerReview.getComments();
        this.mReviewee = peerReview.getReviewee();
        this.mOpinion = peerReview.getOpinion();
        // The list takes the elements in the collection's iteration order. Because it is a copy,
        // later changes to the review's actions do not reach this object.
        this.mActionsTaken = new ArrayList(peerReview.getActionsTaken());
        this.mReviewer = peerReview.getReviewer();
        this.mReviewedOn = peerReview.getReviewedOn();
    }

    public PeerReview readResolve() {
        PeerReview peerReviewImpl = new PeerReview();
        peerReviewImpl.setIdStr(mId);
        peerReviewImpl.setOrderInfo(mOrderInfo);
        peerReviewImpl.setComments(mComments);
        peerReviewImpl.setReviewee(mReviewee);
        peerReviewImpl.setOpinion(mOpinion);
        peerReviewImpl.addAllActionsTaken(mActionsTaken);
        peerReviewImpl.setReviewer(mReviewer);
        peerReviewImpl.setReviewedOn(mReviewedOn);
        return peerReviewImpl;
    }

}
