/*
 * A workflow note tied to an order: the inherited text and author sit alongside a
 * WorkflowOrderNoteHeader that holds the id, accession number, patient id, creation date, alert
 * flag and audience list. The header getters here delegate to that header. Equality and hashing
 * combine the inherited fields with the header, and compareByDate supplies a creation-date
 * ordering for sorting notes.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.Date;

public class WorkflowOrderNote extends AbstractWorkflowNote {

    private final WorkflowOrderNoteHeader mNoteHeader;
    
    /**
     * The header is built from the flat arguments, so its non-null checks on id, accession number,
     * patient id, date and audience list run after super has checked the text and author.
     */
    public WorkflowOrderNote(String iNoteId, String iAccessionNumber, String iPatientId, String iNoteText,
        Date iCreationDate, String iAuthorUsername, PersonName iAuthorName, boolean iIsAlert,
        ImmutableList iAudienceList) {
        super(iNoteText, iAuthorUsername, iAuthorName);
        mNoteHeader = new WorkflowOrderNoteHeader(iNoteId, iAccessionNumber, iPatientId, iCreationDate, iIsAlert, iAudienceList);
    }
    
    public WorkflowOrderNote(WorkflowOrderNoteHeader iNoteHeader, String iNoteText, String iAuthorUsername,
        PersonName iAuthorName) {
        super(iNoteText, iAuthorUsername, iAuthorName);
        mNoteHeader = checkNotNull(iNoteHeader);
    }
    
    public WorkflowOrderNoteHeader getNoteHeader() {
        return mNoteHeader;
    }
    
    public String getNoteId() {
        return mNoteHeader.getNoteId();
    }
    
    public String getAccessionNumber() {
        return mNoteHeader.getAccessionNumber();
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
    
    public ImmutableList getAudienceList() {
        return mNoteHeader.getAudienceList();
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
        // super.equals has already returned false for null or a different class, so past this
        // point iObj is a non-null note of this class.
        if (!super.equals(iObj)) {
            return false;
        }
        if (getClass() != iObj.getClass()) {
            return false;
        }
        WorkflowOrderNote that = (WorkflowOrderNote) iObj;
        if (!mNoteHeader.equals(that.mNoteHeader)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "OrderNote [mPatientId=" + getPatientId() + ", mAccessionNumber=" + getAccessionNumber()
            + ", mNoteText=" + getNoteText() + ", mCreationDate=" + getCreationDate() + ", mAuthorUsername="
            + getAuthorUsername() + ", mAuthorName=" + getAuthorName() + ", mIsAlert=" + isAlert()
            + ", mAudienceList=" + getAudienceList() + "]";
    }

    public static Comparator<WorkflowOrderNote> compareByDate(final boolean iIsAscending) {
        return new Comparator<WorkflowOrderNote>() {
            @Override
            public int compare(WorkflowOrderNote iNote1, WorkflowOrderNote iNote2) {
                // With an earlier note1 and a later note2, ret is negative: ascending returns it
                // unchanged, and descending negates it so later notes sort first. Both notes need
                // non-null dates, which the header constructor enforces.
                int ret = iNote1.getCreationDate().compareTo(iNote2.getCreationDate());
                return iIsAscending ? ret : -ret;
            }
        };
    }
}
