/*
 * Holds one opinion attached to a peer review: an optional custom user field and a note. It is a
 * mutable bean with value equality over both fields. As a result, PeerReview's opinion set treats
 * two opinions with the same user field and note as one.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;

/**
 * Captures the opinion associated with a peer review.
 */
public class PeerReviewOpinion implements Serializable {
    private static final long serialVersionUID = 8555172596041831358L;
	
    private CustomUserField mCustomUserField = null;
    private String mNote = null;
    
    public PeerReviewOpinion() {
    }

	public CustomUserField getCustomUserField() {
		return mCustomUserField;
	}

	public void setCustomUserField(CustomUserField customUserField) {
		mCustomUserField = customUserField;
	}

	@Deprecated
    public String getUserFieldName() {
        // Returns null when no user field has been set.
        return mCustomUserField != null ? mCustomUserField.getName() : null;
    }
    
    @Deprecated
    public void setUserFieldName(String userFieldName) {
        // Creates the field holder lazily. An existing holder, which may be shared with whoever
        // passed it to setCustomUserField, is renamed in place.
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

	@Override
	public int hashCode() {
		// With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961. Every such opinion gets
		// that value, and all of them are also equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCustomUserField == null) ? 0 : mCustomUserField.hashCode());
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
		PeerReviewOpinion other = (PeerReviewOpinion) obj;
		if (mCustomUserField == null) {
			if (other.mCustomUserField != null)
				return false;
		} else if (!mCustomUserField.equals(other.mCustomUserField))
			return false;
		if (mNote == null) {
			if (other.mNote != null)
				return false;
		} else if (!mNote.equals(other.mNote))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Puts a tab and a line break before each field, so the text spans several lines.
		return "PeerReviewOpinion [" +
				"\t\nCustomUserField=" + mCustomUserField + 
				", \t\nNote=" + mNote + "]";
	}
}
