/*
 * Records one action taken in a tech review as a custom user field plus an optional note. Equality
 * and hash codes rest on both values, which lets TechReview's HashSet drop duplicate entries.
 * Deprecated name accessors let callers that only know the field's name read and write it; the
 * field object is created on demand.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;

/**
 * This class represents action taken after a technical review.
 */
public class TechReviewActionTaken implements Serializable {

    public static final long serialVersionUID = -238653427747867259L;

    private CustomUserField mCustomUserField = null;
    private String mNote = null;

    public TechReviewActionTaken() {
        // empty constructor
    }

    public CustomUserField getCustomUserField() {
        return mCustomUserField;
    }

    public void setCustomUserField(CustomUserField customUserField) {
        mCustomUserField = customUserField;
    }

    @Deprecated
    public String getUserFieldName() {
        // Returns null when no field is attached.
        return (mCustomUserField != null) ? mCustomUserField.getName() : null;
    }

    @Deprecated
    public void setUserFieldName(String userFieldName) {
        // The field is created lazily, so setting any name, even null, always leaves a non-null
        // CustomUserField behind. Only the name is set, and the field's other properties keep the
        // new object's defaults.
        if (mCustomUserField == null) {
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
        final int prime = 31;
        int result = 1;
        // With both values null, the hash is 31*(31*1) = 961.
        result = prime * result + ((mCustomUserField == null) ? 0 : mCustomUserField.hashCode());
        result = prime * result + ((mNote == null) ? 0 : mNote.hashCode());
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
        TechReviewActionTaken other = (TechReviewActionTaken) obj;
        // Null-safe comparison: two nulls match, and null against a value does not.
        if (mCustomUserField == null) {
            if (other.mCustomUserField != null) {
                return false;
            }
        } else if (!mCustomUserField.equals(other.mCustomUserField)) {
            return false;
        }
        if (mNote == null) {
            if (other.mNote != null) {
                return false;
            }
        } else if (!mNote.equals(other.mNote)) {
            return false;
        }
        return true;
    }

}
