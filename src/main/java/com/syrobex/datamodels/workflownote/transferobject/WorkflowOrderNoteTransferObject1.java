/*
 * Holds a WorkflowOrderNote's header, text, author username and author name as fields. The
 * one-argument constructor copies them in, and readResolve passes them to a new WorkflowOrderNote.
 */
package com.syrobex.datamodels.workflownote.transferobject;

import com.syrobex.datamodels.workflownote.PersonName;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.datamodels.workflownote.WorkflowOrderNoteHeader;

public class WorkflowOrderNoteTransferObject1 {

    private WorkflowOrderNoteHeader mNoteHeader;
    private String mNoteText;
    private String mAuthorUsername;
    private PersonName mAuthorName;

    public WorkflowOrderNoteTransferObject1() {
    }

    public WorkflowOrderNoteTransferObject1(WorkflowOrderNote note) {
        // The header is kept as the same WorkflowOrderNoteHeader object rather than as a
        // WorkflowOrderNoteHeaderTransferObject1, and the author name is kept the same way.
        mNoteHeader = note.getNoteHeader();
        mNoteText = note.getNoteText();
        mAuthorUsername = note.getAuthorUsername();
        mAuthorName = note.getAuthorName();
    }

    public WorkflowOrderNote readResolve() {
        return new WorkflowOrderNote(mNoteHeader, mNoteText, mAuthorUsername, mAuthorName);
    }
}
