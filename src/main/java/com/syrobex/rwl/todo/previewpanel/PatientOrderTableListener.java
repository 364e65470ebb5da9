/*
 * Callbacks for patient-order table events; PatientOrderTable calls patientOrderSelected from its
 * open action.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;

public interface PatientOrderTableListener {

	public void relevantCheckboxToggled(WorklistOrder patientOrder);

	public void patientOrderSelected(WorklistOrder patientOrder);
}
