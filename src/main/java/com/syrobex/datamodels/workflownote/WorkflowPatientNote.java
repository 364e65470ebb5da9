/*
 * A workflow note about a patient rather than an order: the inherited text and author sit
 * alongside a WorkflowPatientNoteHeader, and the id, patient id, date and alert getters delegate
 * to that header. Equality and hashing combine the inherited fields with the header.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Date;

public class WorkflowPatientNote extends AbstractWorkflowNote {
    
    private final WorkflowPatientNoteHeader mNoteHeader;

    public WorkflowPatientNote(WorkflowPatientNoteHeader iNoteHeader, String iNoteText, String iAuthorUsername,
        PersonName iAuthorName) {
        super(iNoteText, iAuthorUsername, iAuthorName);
        mNoteHeader = checkNotNull(iNoteHeader);
    }
    
    /**
     * The header is built from the flat arguments only after super has checked the text and
     * author, so a null text fails before any header is created.
     */
    public WorkflowPatientNote(String iNoteId, String iPatientId, String iNoteText,
        Date iCreationDate, String iAuthorUsername, PersonName iAuthorName, boolean iIsAlert) {
        super(iNoteText, iAuthorUsername, iAuthorName);
        mNoteHeader = new WorkflowPatientNoteHeader(iNoteId, iPatientId, iCreationDate, iIsAlert);
    }

    public WorkflowPatientNoteHeader getNoteHeader() {
        return mNoteHeader;        
    }
    
    public String getNoteId() {
        return mNoteHeader.getNoteId();
    }
    
    public String getPatientId() {
        return mNoteHeader.getPatientId();
    }
    
    public Date getCreationDate() {
        return mNoteHeader.getCreationDate();
    }
    
    public boolean isAlert() {
        return mNoteHeader.isAlert();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + mNoteHeader.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object iObj) {
        if (this == iObj) {
            return true;
        }
        // super.equals already returns false for null and for other classes, so past this point
        // iObj is a non-null note of this exact class.
        if (!super.equals(iObj)) {
            return false;
        }
        if (getClass() != iObj.getClass()) {
            return false;
        }
        WorkflowPatientNote that = (WorkflowPatientNote) iObj;
        if (!mNoteHeader.equals(that.mNoteHeader)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The string lists the patient id, text, date, author and alert flag, but not the note id.
        return "PatientNote [mPatientId=" + getPatientId() + ", mNoteText="
            + getNoteText() + ", mCreationDate=" + getCreationDate() + ", mAuthorUsername=" + getAuthorUsername()
            + ", mAuthorName=" + getAuthorName() + ", mIsAlert=" + isAlert() + "]";
    }
}
