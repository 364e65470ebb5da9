/*
 * Carries a peer review's values and rebuilds a new PeerReview from them. The id travels as a
 * string through the deprecated getIdStr and setIdStr pair. Order info and opinion are kept as the
 * domain objects themselves, not as their own transfer objects. The actions taken are kept as
 * whatever collection getActionsTaken returns, with no copy made here, and readResolve adds them
 * back in one call.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;

import java.util.Collection;
import java.util.Date;

public class PeerReviewTransferObject1 {
    private String mId;
    private OrderInfo mOrderInfo;
    private String mComments;
    private String mReviewee;
    private PeerReviewOpinion mOpinion;
    /**
     * Raw type, so readResolve passes it to addAllActionsTaken without an element check.
     */
    private Collection mActionsTaken;
    private String mReviewer;
    private Date mReviewedOn;

    public PeerReviewTransferObject1() {
    }

    public PeerReviewTransferObject1(PeerReview peerReview) {
        this.mId = peerReview.getIdStr();
        this.mOrderInfo = peerReview.getOrderInfo();
        this.mComments = peerReview.getComments();
        this.mReviewee = peerReview.getReviewee();
        this.mOpinion = peerReview.getOpinion();
        this.mActionsTaken = peerReview.getActionsTaken();
        this.mReviewer = peerReview.getReviewer();
        this.mReviewedOn = peerReview.getReviewedOn();
    }

    public PeerReview readResolve() {
        PeerReview peerReviewImpl = new PeerReview();
        // A stored id that is not a decimal number makes setIdStr throw NumberFormatException; a
        // null id leaves the new review's id null.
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
