/*
 * Declares a holder of patient records that shows, removes and highlights one, suspends all,
 * counts the open ones and confirms closing for a workflow item id.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

public interface PatientRecordContainer {
    
    public void showPatientRecord(final PatientRecord patientRecord);

    public void removePatientRecord(final PatientRecord patientRecord);

    public void highlightPatientRecord(final PatientRecord patientRecord);

    public void suspendAll();

    public List confirmClosing(final UniversalWorkflowItemId universalItemId);
    
    public int getNumberOfOpenPatientRecords();
}
