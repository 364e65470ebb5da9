/*
 * Ties a note header to a patient id. The id is added to the note id, creation date and alert flag
 * held by the parent class, and to that class's equality and hash.
 */
package com.syrobex.datamodels.workflownote;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Date;

public class WorkflowPatientNoteHeader extends AbstractWorkflowNoteHeader {

    private final String mPatientId;

    public WorkflowPatientNoteHeader(String iNoteId, String iPatientId, Date iCreationDate, boolean iIsAlert) {
        super(iNoteId, iCreationDate, iIsAlert);
        // Guava's checkNotNull throws NullPointerException on a null id, so hashCode and equals
        // can dereference mPatientId without a check.
        mPatientId = checkNotNull(iPatientId);
    }

    public String getPatientId() {
        return mPatientId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The 31 * parent hash + id hash mix keeps hashCode in step with equals, which also adds
        // the patient id to the parent's test.
        result = prime * result + mPatientId.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object iObj) {
        if (this == iObj) {
            return true;
        }
        if (!super.equals(iObj)) {
            return false;
        }
        // This is an exact class match, so an instance of a subclass never equals a plain
        // WorkflowPatientNoteHeader.
        if (getClass() != iObj.getClass()) {
            return false;
        }
        WorkflowPatientNoteHeader that = (WorkflowPatientNoteHeader) iObj;
        return mPatientId.equals(that.mPatientId);
    }
}
