/*
 * Records one action taken on a peer review: an optional custom user field, a free-text note, the
 * initiator, and when and by whom it was added. It is a mutable bean whose equals and hashCode
 * cover all five fields. That value equality is what lets PeerReview hold actions in a hash set
 * and remove them by value.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;
import java.util.Date;

/**
 * Captures the actions associated with a peer review.
 */
public class PeerReviewActionTaken implements Serializable {
    private static final long serialVersionUID = -7795675489856961504L;
	
    private CustomUserField mCustomUserField = null;
    private String mNote = null;
    private PeerReviewActionInitiator mInitiator = null;
    private Date mAddedOn = null;
    private Integer mAddedBy = null;
    
    public PeerReviewActionTaken() {
    }

	public CustomUserField getCustomUserField() {
		return mCustomUserField;
	}

	public void setCustomUserField(CustomUserField customUserField) {
		mCustomUserField = customUserField;
	}

	@Deprecated
    public String getUserFieldName() {
        // Returns null when no user field has been set, rather than throwing.
        return mCustomUserField != null ? mCustomUserField.getName() : null;
    }
    
    @Deprecated
    public void setUserFieldName(String userFieldName) {
        // Creates an empty CustomUserField on first use so the name has a holder. If one was set
        // through setCustomUserField, that same object is renamed in place, and a caller still
        // holding it sees the change.
        if(mCustomUserField == null) {
            mCustomUserField = new CustomUserField();
        }
        mCustomUserField.setName(userFieldName);
    }
    
    public String getNote() {
        return mNote;
    }
    
    public void setNote(String note) {
        mNote = note;
    }
    
    public PeerReviewActionInitiator getInitiator() {
        return mInitiator;
    }

    public void setInitiator(PeerReviewActionInitiator initiator) {
        mInitiator = initiator;
    }

    public Integer getAddedBy() {
        return mAddedBy;
    }

    public void setAddedBy(Integer addedBy) {
        mAddedBy = addedBy;
    }

    public Date getAddedOn() {
        return mAddedOn;
    }

    public void setAddedOn(Date addedOn) {
        mAddedOn = addedOn;
    }
    
	@Override
	public int hashCode() {
		// Mixes all five fields that equals checks, using 31 as the multiplier; changing any of
		// them while the action sits in a set changes this value.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((mAddedBy == null) ? 0 : mAddedBy.hashCode());
		result = prime * result
				+ ((mAddedOn == null) ? 0 : mAddedOn.hashCode());
		result = prime * result
				+ ((mCustomUserField == null) ? 0 : mCustomUserField.hashCode());
		result = prime * result
				+ ((mInitiator == null) ? 0 : mInitiator.hashCode());
		result = prime * result + ((mNote == null) ? 0 : mNote.hashCode());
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
		PeerReviewActionTaken other = (PeerReviewActionTaken) obj;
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
		if (mCustomUserField == null) {
			if (other.mCustomUserField != null)
				return false;
		} else if (!mCustomUserField.equals(other.mCustomUserField))
			return false;
		// Initiators are compared by PeerReviewActionInitiator.equals, which looks at the name and
		// the known flag but not the ordinal. So an unknown initiator rebuilt by getInitiator from
		// the same name still matches.
		if (mInitiator == null) {
			if (other.mInitiator != null)
				return false;
		} else if (!mInitiator.equals(other.mInitiator))
			return false;
		if (mNote == null) {
			if (other.mNote != null)
				return false;
		} else if (!mNote.equals(other.mNote))
			return false;
		return true;
	}
}
