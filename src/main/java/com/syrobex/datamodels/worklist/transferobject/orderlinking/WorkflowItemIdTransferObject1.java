/*
 * Holds a workflow item id as its patient id and accession number, and rebuilds it with
 * readResolve.
 */
package com.syrobex.datamodels.worklist.transferobject.orderlinking;

import com.syrobex.datamodels.worklist.WorkflowItemId;

/**
 * A transfer form of {@link WorkflowItemId}; {@link #readResolve()} rebuilds the domain object.
 */
public class WorkflowItemIdTransferObject1 {
    private String mPatientId;
    private String mAccessionNumber;


    public WorkflowItemIdTransferObject1() {}

    public WorkflowItemIdTransferObject1(WorkflowItemId id) {
        mAccessionNumber = id.getAccessionNumber();
        mPatientId = id.getPatientId();
    }

    public WorkflowItemId readResolve() {
        // WorkflowItemId takes the accession number first and the patient id second, which is the
        // reverse of the field declaration order.
        return new WorkflowItemId(mAccessionNumber, mPatientId);
    }
}
