/*
 * Stores a WorkflowItemId as its accession number and patient id strings, and readResolve passes
 * them back to the WorkflowItemId constructor in that order, accession number first.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorkflowItemId;

public class WorkflowItemIdTransferObject1 {

    private String mAccessionNumber;

    private String mPatientId;

    public WorkflowItemIdTransferObject1() {}

    public WorkflowItemIdTransferObject1(WorkflowItemId workflowItemId) {
        mAccessionNumber = workflowItemId.getAccessionNumber();
        mPatientId = workflowItemId.getPatientId();
    }

    public WorkflowItemId readResolve() {
        return new WorkflowItemId(mAccessionNumber, mPatientId);
    }
}
