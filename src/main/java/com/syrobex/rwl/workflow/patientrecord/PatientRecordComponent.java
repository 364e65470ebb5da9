/*
 * Swing panel that can return the patient record it displays.
 */
package com.syrobex.rwl.workflow.patientrecord;

import javax.swing.JPanel;

public abstract class PatientRecordComponent extends JPanel {
    
    public abstract PatientRecord getPatientRecord();
}
