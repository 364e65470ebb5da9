/*
 * Declares what an open patient record offers: closing, order refresh, its workflow item id,
 * initial tab name, closing confirmation, showing a report by uid, and its component.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

public interface PatientRecord {
    
    public void close();

    public void refreshOrder();

    public UniversalWorkflowItemId getAssociatedUniversalItemId();

    public String getInitialTabName();

    public List confirmClosing();

    public void showReport(String reportUid);

    public PatientRecordComponent getComponent();
}
