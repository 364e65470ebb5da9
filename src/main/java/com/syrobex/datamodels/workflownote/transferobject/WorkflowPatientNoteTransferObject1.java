/*
 * Holds a WorkflowPatientNote's header, text, author username and author name as fields. The
 * one-argument constructor copies them in, and readResolve hands them to a new
 * WorkflowPatientNote.
 */
package com.syrobex.datamodels.workflownote.transferobject;

import com.syrobex.datamodels.workflownote.PersonName;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;
import com.syrobex.datamodels.workflownote.WorkflowPatientNoteHeader;

public class WorkflowPatientNoteTransferObject1 {

    private WorkflowPatientNoteHeader mNoteHeader;
    private String mNoteText;
    private String mAuthorUsername;
    private PersonName mAuthorName;

    public WorkflowPatientNoteTransferObject1() {
    }

    public WorkflowPatientNoteTransferObject1(WorkflowPatientNote patientNote) {
        // The header and the author name are kept as the same objects, not converted into transfer
        // objects, so the rebuilt note refers to them directly.
        mNoteHeader = patientNote.getNoteHeader();
        mNoteText = patientNote.getNoteText();
        mAuthorUsername = patientNote.getAuthorUsername();
        mAuthorName = patientNote.getAuthorName();
    }

    public WorkflowPatientNote readResolve() {
        return new WorkflowPatientNote(mNoteHeader, mNoteText, mAuthorUsername, mAuthorName);
    }
}
