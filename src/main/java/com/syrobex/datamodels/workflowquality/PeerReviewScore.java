/*
 * Holds one score given in a peer review: the value and comment as text, the initiator, and who
 * added it and when. It can be filled through the five-argument constructor or through the
 * setters. Its equals and hashCode cover all five fields, so PeerReview's score set drops a score
 * that matches one already held field for field.
 */
package com.syrobex.datamodels.workflowquality;

import java.util.Date;

/**
 * The data model that represents a PeerReviewScore
 * 
 */
public class PeerReviewScore {
	/**
	 * Stored as a String, so no numeric range or format is checked here.
	 */
	private String mValue;
	private String mComment;
	private PeerReviewActionInitiator mInitiator;
	private Integer mAddedBy;
	private Date mAddedOn;

	public PeerReviewScore() {
	}

	/**
	 * Takes arguments in the order value, comment, initiator, date added, then adder id; null is
	 * accepted for each.
	 */
	public PeerReviewScore(final String value, final String comment,
			PeerReviewActionInitiator initiator, final Date addedOn,
			final Integer addedBy) {
		this.mValue = value;
		this.mComment = comment;
		this.mInitiator = initiator;
		this.mAddedOn = addedOn;
		this.mAddedBy = addedBy;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(final String scoreValue) {
		this.mValue = scoreValue;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(final String scoreComment) {
		this.mComment = scoreComment;
	}

	public PeerReviewActionInitiator getInitiator() {
		return mInitiator;
	}

	public void setInitiator(final PeerReviewActionInitiator initiator) {
		this.mInitiator = initiator;
	}

	public Integer getAddedBy() {
		return mAddedBy;
	}

	public void setAddedBy(final Integer addedBy) {
		this.mAddedBy = addedBy;
	}

	public Date getAddedOn() {
		return mAddedOn;
	}

	public void setAddedOn(final Date addedOn) {
		this.mAddedOn = addedOn;
	}

	@Override
	public String toString() {
		return "PeerReviewScore [mValue=" + mValue + ", mComment=" + mComment
				+ ", mInitiator=" + mInitiator + ", mAddedBy=" + mAddedBy
				+ ", mAddedOn=" + mAddedOn + "]";
	}

	@Override
	public int hashCode() {
		// Mixes all five fields, 31 at a time. For a score with only the value "5" set, the result
		// is 1 → 31 → 961 → 29791 → 923521 across the four null fields, then 31 * 923521 + 53 =
		// 28629204.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mAddedBy == null) ? 0 : mAddedBy.hashCode());
		result = prime * result
				+ ((mAddedOn == null) ? 0 : mAddedOn.hashCode());
		result = prime * result
				+ ((mComment == null) ? 0 : mComment.hashCode());
		result = prime
				* result
				+ ((mInitiator == null) ? 0 : mInitiator
						.hashCode());
		result = prime * result
				+ ((mValue == null) ? 0 : mValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PeerReviewScore other = (PeerReviewScore) obj;
		if (mAddedBy == null) {
			if (other.mAddedBy != null)
				return false;
		} else if (!mAddedBy.equals(other.mAddedBy))
			return false;
		if (mAddedOn == null) {
			if (other.mAddedOn != null)
				return false;
		} else if (!mAddedOn.equals(other.mAddedOn))
			return false;
		if (mComment == null) {
			if (other.mComment != null)
				return false;
		} else if (!mComment.equals(other.mComment))
			return false;
		// Initiators match by name and known flag, so a stored RADIOLOGIST equals any initiator
		// named "radiologist" whose known flag is set.
		if (mInitiator == null) {
			if (other.mInitiator != null)
				return false;
		} else if (!mInitiator.equals(other.mInitiator))
			return false;
		if (mValue == null) {
			if (other.mValue != null)
				return false;
		} else if (!mValue.equals(other.mValue))
			return false;
		return true;
	}
}
