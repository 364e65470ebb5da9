package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * Receives the patient record control from the worklist and answers close checks.
 */
public interface WorkflowPatientRecordSystem extends WorkflowMediatorListener {

	/**
	 * Should set up the record systems control, any subsequent calls to this method should replace the current control
	 * in place with the new control provided by the method
	 * 
	 * @param patientControl
	 */
	public void addWorkflowPatientRecordControl(WorkflowPatientRecordControl patientControl);

	/**
	 * This method should ask the viewer if the order passed is in a state that can be closed
	 * 
	 * @return a list off @see Message objects.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List confirmClosing(UniversalWorkflowItemId universalId);
}
