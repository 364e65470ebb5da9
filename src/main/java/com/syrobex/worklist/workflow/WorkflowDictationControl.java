package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * A control that would be passed into worklist dictation mediator system to facilitate the co-operation between the
 * viewer and worklist mediator. This class will receive commands from the dictation mediator and effect change in the viewer
 * waiting for the viewer to complete the command in a timely manner.
 * 
 *
 */
public interface WorkflowDictationControl {

	/**
	 * Called by the dictation mediator to drive the viewer.
	 */
	public void dictationCompleted(UniversalWorkflowItemId itemId);

	/**
	 * The listener is told when the last tab for this order closes.
	 */
	public void dictationOpened(UniversalWorkflowItemId itemId, OrderClosingTabListener listener);

	/**
	 * @param itemId
	 * @return empty list if it's okay to close, else returns a field of Message objects references to client.unicis
	 */
	@SuppressWarnings("rawtypes")
	public List confirmDictationClose(UniversalWorkflowItemId itemId);
}
