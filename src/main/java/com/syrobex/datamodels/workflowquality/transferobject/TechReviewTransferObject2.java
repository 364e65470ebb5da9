/*
 * Carries a tech review's values in the same way as TechReviewTransferObject1, but copies both
 * child sets into new ArrayLists. This object therefore holds a fixed snapshot of the quality
 * issues and actions taken at construction time. readResolve builds a new TechReview and adds the
 * list elements back. Because the review stores them in HashSets, list order is not kept and equal
 * entries collapse to one.
 */
package com.syrobex.datamodels.workflowquality.transferobject;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.TechReview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechReviewTransferObject2 {
    private String mId;
    private OrderInfo mOrderInfo;
    private String mComments;
    private String mReviewee;
    private List mQualityIssues;
    private List mActionsTaken;
    private String mReviewer;
    private Date mReviewedOn;

    public TechReviewTransferObject2() {
    }

    public TechReviewTransferObject2(TechReview techReview) {
        this.mId = techReview.getIdStr();
        this.mOrderInfo = techReview.getOrderInfo();
        this.mComments = techReview.getComments();
        this.mReviewee = techReview.getReviewee();
        // Each list follows its set's iteration order, which HashSet does not define.
        this.mQualityIssues = new ArrayList(techReview.getQualityIssues());
        this.mActionsTaken = new ArrayList(techReview.getActionsTaken());
        this.mReviewer = techReview.getReviewer();
        this.mReviewedOn = techReview.getReviewedOn();
    }

    public TechReview readResolve() {
        TechReview techReviewImpl = new TechReview();
        // A null id leaves the new review's id null, "42" becomes 42, and a non-numeric string
        // throws NumberFormatException.
        techReviewImpl.setIdStr(mId);
        techReviewImpl.setOrderInfo(mOrderInfo);
        techReviewImpl.setComments(mComments);
        techReviewImpl.setReviewee(mReviewee);
        techReviewImpl.addAllQualityIssues(mQualityIssues);
        techReviewImpl.addAllActionsTaken(mActionsTaken);
        techReviewImpl.setReviewer(mReviewer);
        techReviewImpl.setReviewedOn(mReviewedOn);
        return techReviewImpl;

    }

}
