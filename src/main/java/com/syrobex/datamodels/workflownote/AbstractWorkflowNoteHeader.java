/*
 * Base header for workflow notes that holds the note id, the creation date and the alert flag,
 * with equality and hashing over all three. The id and the date must be non-null.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Date;

public class AbstractWorkflowNoteHeader {
    
    private final String mNoteId;
    private final Date mCreationDate;
    private final boolean mIsAlert;
    
    public AbstractWorkflowNoteHeader(String iNoteId, Date iCreationDate, boolean iIsAlert) {
        mNoteId = checkNotNull(iNoteId);
        mCreationDate = checkNotNull(iCreationDate);
        mIsAlert = iIsAlert;
    }

    public String getNoteId() {
        return mNoteId;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public boolean isAlert() {
        return mIsAlert;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mCreationDate.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the flag
        // enters the hash the same way a Boolean would.
        result = prime * result + (mIsAlert ? 1231 : 1237);
        result = prime * result + mNoteId.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object iObj) {
        if (this == iObj) {
            return true;
        }
        if (iObj == null) {
            return false;
        }
        // This requires the same runtime class, so a plain header never equals a subclass header
        // such as an order header.
        if (getClass() != iObj.getClass()) {
            return false;
        }
        AbstractWorkflowNoteHeader that = (AbstractWorkflowNoteHeader) iObj;
        if (!mCreationDate.equals(that.mCreationDate)) {
            return false;
        }
        if (mIsAlert != that.mIsAlert) {
            return false;
        }
        if (!mNoteId.equals(that.mNoteId)) {
            return false;
        }
        return true;
    }
}
