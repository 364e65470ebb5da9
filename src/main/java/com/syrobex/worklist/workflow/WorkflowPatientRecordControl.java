package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * A control that would be passed into the patient record system mediator system to facilitate the co-operation between the
 * worklist and the mediator. This class will receive commands from the mediator and effect change in the worklist
 * waiting for the worklist to complete the command in a timely manner.
 * 
 *
 */
public interface WorkflowPatientRecordControl {

	/**
	 * Commands the patient record mediator sends to the worklist.
	 */
	public void makeCurrent(UniversalWorkflowItemId universalId);

	public void closeOrder(UniversalWorkflowItemId universalId);

	public void refreshOrder(UniversalWorkflowItemId universalId);

	/**
	 * @param universalId:
	 *            order for which you have called canWeClose()
	 * @return empty list if it's okay to close, otherwise returns a field of Message objects references to
	 *         client.worklist.UniversalMessages
	 */
	@SuppressWarnings("rawtypes")
	public List confirmClosing(UniversalWorkflowItemId universalId);
}
