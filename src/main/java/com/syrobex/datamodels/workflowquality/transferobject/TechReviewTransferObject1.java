/*
 * Carries a tech review's values and turns them into a new TechReview. The id is kept as a decimal
 * string through the deprecated getIdStr and setIdStr pair, and the order info stays the OrderInfo
 * object itself. Both child collections are the read-only views that TechReview hands out, so they
 * keep tracking the source review's sets until readResolve copies them into the new review.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.TechReview;

import java.util.Collection;
import java.util.Date;

public class TechReviewTransferObject1 {
    private String mId;
    private OrderInfo mOrderInfo;
    private String mComments;
    private String mReviewee;
    private Collection mQualityIssues;
    private Collection mActionsTaken;
    private String mReviewer;
    private Date mReviewedOn;

    public TechReviewTransferObject1() {
    }

    public TechReviewTransferObject1(TechReview techReview) {
        this.mId = techReview.getIdStr();
        this.mOrderInfo = techReview.getOrderInfo();
        this.mComments = techReview.getComments();
        this.mReviewee = techReview.getReviewee();
        this.mQualityIssues = techReview.getQualityIssues();
        this.mActionsTaken = techReview.getActionsTaken();
        this.mReviewer = techReview.getReviewer();
        this.mReviewedOn = techReview.getReviewedOn();
    }

    public TechReview readResolve() {
        TechReview techReviewImpl = new TechReview();
        techReviewImpl.setIdStr(mId);
        techReviewImpl.setOrderInfo(mOrderInfo);
        techReviewImpl.setComments(mComments);
        techReviewImpl.setReviewee(mReviewee);
        // Quality issues are cast one by one, while actions are added in one call. A null
        // collection, as left by the no-argument constructor, makes these calls throw
        // NullPointerException.
        techReviewImpl.addAllQualityIssues(mQualityIssues);
        techReviewImpl.addAllActionsTaken(mActionsTaken);
        techReviewImpl.setReviewer(mReviewer);
        techReviewImpl.setReviewedOn(mReviewedOn);
        return techReviewImpl;

    }

}
