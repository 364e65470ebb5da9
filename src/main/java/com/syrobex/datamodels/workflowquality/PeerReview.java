/*
 * Holds one peer review as a mutable, serializable bean. It has scalar fields for the order, the
 * reviewer and reviewee, the status, the report and comment text, and the review time. It also
 * holds three hash sets of child records: actions taken, scores and opinions. The sets start empty
 * at construction and are filled through the add methods. Opinions and scores can also be changed
 * through the live sets that getOpinions and getScores return. Equality and hashing cover every
 * field, including set contents, so two reviews match only when every part matches.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The data model that represents a Peer Review document.
 */
public class PeerReview implements Serializable {          
    private static final long serialVersionUID = -2818840051421885200L;
    /**
     * Status values the class names; setStatus stores any string without checking it against these
     * two.
     */
    public static final String PENDING_STATUS = "pending";
    public static final String COMPLETED_STATUS = "completed";
    
    /**
     * Boxed, so null is a valid value, and both id setter pairs keep null as null.
     */
    private Long mId;
    private OrderInfo mOrderInfo;
    private String mComments;
    private String mReviewee;
    private String mReport;
    private String mStatus;
    private String mReviewer;
    private Date mReviewedOn;
    private PeerReviewNotificationEvent mNotificationDelivery;

    /**
     * The add methods fill these raw sets with action, score and opinion records. HashSet relies
     * on each element's equals and hashCode, which cover all of that element's fields, so an
     * element equal field for field to one already held is not added again. Don't change an
     * element's fields while it sits in a set: its hash code would no longer match where the set
     * filed it.
     */
    private Set mActionsTaken = new HashSet();
    private Set mScores = new HashSet();
    private Set mOpinions = new HashSet();

    public PeerReview() {
    }

    public Long getId() {
        return mId;
    }

    @Deprecated
    public String getIdStr() {
        // Unboxes through Long.toString, so the id 42 becomes "42"; a null id returns null.
        return (mId == null) ? null : Long.toString(mId);
    }

    public void setId(Long id) {
        mId = id;
    }

    @Deprecated
    public void setIdStr(String id) {
        // Long.parseLong throws NumberFormatException for text that is not a decimal long, such as
        // "abc" or " 42", and mId is left unchanged.
        mId = (id == null) ? null : Long.parseLong(id);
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

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getReviewee() {
        return mReviewee;
    }

    public void setReviewee(String reviewee) {
        mReviewee = reviewee;
    }

    @Deprecated
    public PeerReviewOpinion getOpinion() {
        // Guards a null set as well as an empty one; both give null.
        if (mOpinions == null || mOpinions.isEmpty()) {
            return null;
        }
        // HashSet has no order, so with more than one opinion this returns whichever one its
        // iterator yields first.
        return (PeerReviewOpinion) mOpinions.iterator().next();
    }

    @Deprecated
    public void setOpinion(PeerReviewOpinion opinion) {
        // Adds rather than replaces: earlier opinions stay in the set, and passing an opinion
        // equal to one already held leaves the set unchanged.
        mOpinions.add(opinion);
    }

    public PeerReviewNotificationEvent getNotificationDelivery() {
        return mNotificationDelivery;
    }

    public void setNotificationDelivery(PeerReviewNotificationEvent delivery) {
        mNotificationDelivery = delivery;
    }

    public Set getOpinions() {
        // Returns the live field, so changes made through it go straight into this review and into
        // its equals and hashCode results.
        return mOpinions;
    }

    /**
     * Adds the Opinions to this PeerReview.
     * 
     * @param opinions - The set of opinions to add.
     */
    public void addOpinions(PeerReviewOpinion... opinions) {
        // A null array throws NullPointerException before anything is added; a null element is
        // stored as a null entry, which HashSet allows.
        for (PeerReviewOpinion opinion : opinions) {
            mOpinions.add(opinion);
        }
    }
    
    /**
     * Adds the Opinions to this PeerReview.
     * 
     * @param opinions - The set of opinions to add.
     */
    public void addOpinions(Collection opinions) {
        // A null collection throws NullPointerException; opinions equal to ones already held are
        // dropped by the set.
        mOpinions.addAll(opinions);
    }
    
    public Set getScores() {
        // Also the live set, unlike getActionsTaken, which wraps its set.
        return mScores;
    }

    /**
     * Adds the Scores to this PeerReview.
     * 
     * @param scores - The set of scores to add.
     */
    public void addScores(PeerReviewScore... scores) {
        for (PeerReviewScore score : scores) {
            mScores.add(score);
        }
    }
    
    /**
     * Adds the Scores to this PeerReview.
     * 
     * @param scores - The set of scores to add.
     */
    public void addScores(Collection scores) {
        mScores.addAll(scores);
    }
    
    public Set getActionsTaken() {
        // Returns a read-only view backed by mActionsTaken: it reflects later adds and removes,
        // but any mutator called on it throws UnsupportedOperationException, so changes must go
        // through the methods below.
        return Collections.unmodifiableSet(mActionsTaken);
    }

    public void addActionTaken(PeerReviewActionTaken actionTaken) {
        mActionsTaken.add(actionTaken);
    }

    public void addAllActionsTaken(Collection actionsTaken) {
        mActionsTaken.addAll(actionsTaken);
    }

    public void removeActionTaken(PeerReviewActionTaken actionTaken) {
        // Removal matches by equals, so any action equal field for field removes the held one; an
        // action not in the set is ignored.
        mActionsTaken.remove(actionTaken);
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

    /**
     * @return the mReport
     */
    public String getReport() {
        return mReport;
    }

    /**
     * @param report the mReport to set
     */
    public void setReport(String report) {
        this.mReport = report;
    }

    public String toString() {
        // Prints each element of the three sets through its own toString, so the output grows with
        // the set sizes.
        return "PeerReview [mId=" + mId + ", mOrderInfo="
                + mOrderInfo + ", mComments=" + mComments + ", mReviewee="
                + mReviewee + ", mReport=" + mReport + ", mStatus=" + mStatus
                + ", mReviewer=" + mReviewer + ", mReviewedOn=" + mReviewedOn
                + ", mNotificationDelivery=" + mNotificationDelivery
                + ", mActionsTaken=" + mActionsTaken + ", mScores=" + mScores
                + ", mOpinions=" + mOpinions + "]";
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a PeerReview. Each
     * field check treats two nulls as equal.
     */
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
        PeerReview other = (PeerReview) obj;
        // Set equality compares contents, so the order in which elements were added does not
        // matter.
        if (mActionsTaken == null) {
            if (other.mActionsTaken != null) {
                return false;
            }
        } else if (!mActionsTaken.equals(other.mActionsTaken)) {
            return false;
        }
        if (mComments == null) {
            if (other.mComments != null) {
                return false;
            }
        } else if (!mComments.equals(other.mComments)) {
            return false;
        }
        if (mId == null) {
            if (other.mId != null) {
                return false;
            }
        } else if (!mId.equals(other.mId)) {
            return false;
        }
        if (mNotificationDelivery == null) {
            if (other.mNotificationDelivery != null) {
                return false;
            }
        } else if (!mNotificationDelivery.equals(other.mNotificationDelivery)) {
            return false;
        }
        if (mOpinions == null) {
            if (other.mOpinions != null) {
                return false;
            }
        } else if (!mOpinions.equals(other.mOpinions)) {
            return false;
        }
        if (mOrderInfo == null) {
            if (other.mOrderInfo != null) {
                return false;
            }
        } else if (!mOrderInfo.equals(other.mOrderInfo)) {
            return false;
        }
        if (mReport == null) {
            if (other.mReport != null) {
                return false;
            }
        } else if (!mReport.equals(other.mReport)) {
            return false;
        }
        if (mReviewedOn == null) {
            if (other.mReviewedOn != null) {
                return false;
            }
        } else if (!mReviewedOn.equals(other.mReviewedOn)) {
            return false;
        }
        if (mReviewee == null) {
            if (other.mReviewee != null) {
                return false;
            }
        } else if (!mReviewee.equals(other.mReviewee)) {
            return false;
        }
        if (mReviewer == null) {
            if (other.mReviewer != null) {
                return false;
            }
        } else if (!mReviewer.equals(other.mReviewer)) {
            return false;
        }
		if (mScores == null) {
			if (other.mScores != null) {
				return false;
			}
		} else if (!mScores.equals(other.mScores)) {
			return false;
		}
        if (mStatus == null) {
            if (other.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(other.mStatus)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same twelve fields that equals compares, so equal reviews get equal hash codes.
     * Each step multiplies by 31 and adds the field's hash, or 0 for null.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mActionsTaken == null) ? 0 : mActionsTaken.hashCode());
        result = prime * result
                + ((mComments == null) ? 0 : mComments.hashCode());
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        // The event's own hash covers only its id, insert time, owner and type, so changing its
        // retry fields does not change this review's hash.
        result = prime
                * result
                + ((mNotificationDelivery == null) ? 0 : mNotificationDelivery
                        .hashCode());
        result = prime * result
                + ((mOpinions == null) ? 0 : mOpinions.hashCode());
        result = prime * result
                + ((mOrderInfo == null) ? 0 : mOrderInfo.hashCode());
        result = prime * result + ((mReport == null) ? 0 : mReport.hashCode());
        result = prime * result
                + ((mReviewedOn == null) ? 0 : mReviewedOn.hashCode());
        result = prime * result
                + ((mReviewee == null) ? 0 : mReviewee.hashCode());
        result = prime * result
                + ((mReviewer == null) ? 0 : mReviewer.hashCode());
		result = prime * result
				+ ((mScores == null) ? 0 : mScores.hashCode());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        return result;
    }
}
