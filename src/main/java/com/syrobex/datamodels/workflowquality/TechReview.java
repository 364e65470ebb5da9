/*
 * Holds one technical review of an order: who reviewed whom and when, free-text comments, and two
 * sets of child entries, the quality issues and the actions taken. Scalar fields go through plain
 * getters and setters. The child sets are private HashSets that change only through the add and
 * remove methods and are handed out as read-only views. Equality and hash codes rest only on the
 * order, the reviewer and the review date, so the id, comments, reviewee and child sets do not
 * affect them. The id can also be read and written as a decimal string through deprecated
 * accessors, which the transfer objects use.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a technical review for an order, documenting quality issues and action taken.
 */
public class TechReview implements Serializable {

    private static final long serialVersionUID = -2818840051421885200L;

    private Long mId;
    private OrderInfo mOrderInfo;
    private String mComments;
    private String mReviewee;
    /**
     * Both child sets start empty and are never replaced, only changed. An entry equal to one
     * already present, meaning the same custom user field and note, is dropped on add.
     */
    private Set<TechReviewQualityIssue> mQualityIssues = new HashSet<TechReviewQualityIssue>();
    private Set<TechReviewActionTaken> mActionsTaken = new HashSet<TechReviewActionTaken>();
    private String mReviewer;
    private Date mReviewedOn;


    public Long getId() {
        return mId;
    }

    /**
     * A null id yields null; id 42 yields "42".
     */
    @Deprecated
    public String getIdStr() {
        if (mId == null) {
            return null;
        }
        return Long.toString(mId);
    }

    public void setId(Long id) {
        mId = id;
    }

    @Deprecated
    public void setIdStr(String idStr) {
        // Null clears the id and "42" sets 42. A non-numeric or out-of-range string makes
        // Long.parseLong throw NumberFormatException before the id is assigned, so the old id
        // stays.
        mId = (idStr != null) ? Long.parseLong(idStr) : null;
    }

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public String getReviewee() {
        return mReviewee;
    }

    public void setReviewee(String reviewee) {
        mReviewee = reviewee;
    }

    /**
     * Returns a read-only view backed by the set, so later adds and removes show through it while
     * callers cannot change it. The raw Set type leaves callers to cast the elements.
     */
    public Set getQualityIssues() {
        return Collections.unmodifiableSet(mQualityIssues);
    }

    public void addQualityIssue(TechReviewQualityIssue qualityIssue) {
        mQualityIssues.add(qualityIssue);
    }

    public void addAllQualityIssues(Collection qualityIssues) {
        // The raw collection is cast without a check. An element that is not a
        // TechReviewQualityIssue throws ClassCastException when it is reached, after the earlier
        // elements were already added, and a null collection throws NullPointerException.
        for (TechReviewQualityIssue qualityIssue : (Collection<TechReviewQualityIssue>)qualityIssues) {
            addQualityIssue(qualityIssue);
        }
    }

    public void removeQualityIssue(TechReviewQualityIssue qualityIssue) {
        mQualityIssues.remove(qualityIssue);
    }

    public Set getActionsTaken() {
        return Collections.unmodifiableSet(mActionsTaken);
    }

    public void addActionTaken(TechReviewActionTaken actionTaken) {
        mActionsTaken.add(actionTaken);
    }

    public void removeActionTaken(TechReviewActionTaken actionTaken) {
        mActionsTaken.remove(actionTaken);
    }

    public void addAllActionsTaken(Collection actionsToAdd) {
        // Adds the raw collection in one call with no per-element cast, unlike
        // addAllQualityIssues. A null collection throws NullPointerException.
        mActionsTaken.addAll(actionsToAdd);
    }

    public String getReviewer() {
        return mReviewer;
    }

    public void setReviewer(String reviewer) {
        mReviewer = reviewer;
    }

    public Date getReviewedOn() {
        return mReviewedOn;
    }

    public void setReviewedOn(Date reviewedOn) {
        mReviewedOn = reviewedOn;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal reviews get equal hashes.
        // With all three null, the result is 31*(31*(31*1)) = 29791. Changing any of these fields
        // while the review sits in a hash-based collection changes its hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mOrderInfo == null) ? 0 : mOrderInfo.hashCode());
        result = prime * result + ((mReviewedOn == null) ? 0 : mReviewedOn.hashCode());
        result = prime * result + ((mReviewer == null) ? 0 : mReviewer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TechReview other = (TechReview) obj;
        // Each of the three fields is compared null-safely: two nulls match, and null against a
        // value does not.
        if (mOrderInfo == null) {
            if (other.mOrderInfo != null) {
                return false;
            }
        } else if (!mOrderInfo.equals(other.mOrderInfo)) {
            return false;
        }
        if (mReviewedOn == null) {
            if (other.mReviewedOn != null) {
                return false;
            }
        } else if (!mReviewedOn.equals(other.mReviewedOn)) {
            return false;
        }
        if (mReviewer == null) {
            if (other.mReviewer != null) {
                return false;
            }
        } else if (!mReviewer.equals(other.mReviewer)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the id, for example "[id:42]", or "[id:null]" when no id is set.
        return "[id:" + mId + "]";
    }

}
