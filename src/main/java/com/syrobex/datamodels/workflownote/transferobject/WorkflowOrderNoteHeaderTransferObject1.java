/*
 * Holds the six values of a WorkflowOrderNoteHeader as plain fields. The one-argument constructor
 * copies them in, and readResolve turns them back into a new header. The audience list is stored
 * as a mutable ArrayList and comes back as an ImmutableList.
 */
package com.syrobex.datamodels.workflownote.transferobject;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.workflownote.WorkflowOrderNoteHeader;

import java.util.Date;
import java.util.List;

public class WorkflowOrderNoteHeaderTransferObject1 {

    private String mNoteId;
    private String mAccessionNumber;
    private String mPatientId;
    private Date mCreationDate;
    private boolean mIsAlert;
    private List mAudienceList;

    public WorkflowOrderNoteHeaderTransferObject1() {
    }

    public WorkflowOrderNoteHeaderTransferObject1(WorkflowOrderNoteHeader noteHeader) {
        mNoteId = noteHeader.getNoteId();
        mAccessionNumber = noteHeader.getAccessionNumber();
        mPatientId = noteHeader.getPatientId();
        mCreationDate = noteHeader.getCreationDate();
        mIsAlert = noteHeader.isAlert();
        // Copies the audience into a new ArrayList, so later changes to the header's own list do
        // not reach this object.
        mAudienceList = Lists.newArrayList(noteHeader.getAudienceList());
    }

    public WorkflowOrderNoteHeader readResolve() {
        // ImmutableList.copyOf throws NullPointerException if mAudienceList is null or holds a
        // null element, so the list must be filled before this is called.
        return new WorkflowOrderNoteHeader(mNoteId, mAccessionNumber, mPatientId, mCreationDate, mIsAlert,
            ImmutableList.copyOf(mAudienceList));
    }
}
