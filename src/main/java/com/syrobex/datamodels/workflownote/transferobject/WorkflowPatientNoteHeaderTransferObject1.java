/*
 * Holds a WorkflowPatientNoteHeader's note id, patient id, creation date and alert flag. The
 * one-argument constructor copies them out, and readResolve builds a new header from them.
 */
package com.syrobex.datamodels.workflownote.transferobject;

import com.syrobex.datamodels.workflownote.WorkflowPatientNoteHeader;

import java.util.Date;

public class WorkflowPatientNoteHeaderTransferObject1 {

    private String mNoteId;
    private String mPatientId;
    private Date mCreationDate;
    private boolean mIsAlert;

    public WorkflowPatientNoteHeaderTransferObject1() {
    }

    public WorkflowPatientNoteHeaderTransferObject1(WorkflowPatientNoteHeader noteHeader) {
        mNoteId = noteHeader.getNoteId();
        mPatientId = noteHeader.getPatientId();
        // Stores whatever Date getCreationDate returns, without copying it.
        mCreationDate = noteHeader.getCreationDate();
        mIsAlert = noteHeader.isAlert();
    }

    public WorkflowPatientNoteHeader readResolve() {
        return new WorkflowPatientNoteHeader(mNoteId, mPatientId, mCreationDate, mIsAlert);
    }
}
