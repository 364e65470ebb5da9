package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * Callbacks from the viewer to whoever coordinates the worklist.
 */
public interface WorkflowViewerListener {

	/**
	 * In this version of the viewer event listener, only one listener of a given type can be registered. As soon
	 * as the viewer calls orderCurrent on the listener, you will notice that the order loaded method will also be
	 * called. It should be noted that it is upto the listener to decide which method to implement.
	 * 
	 * @param event
	 *            containing all event information
	 */
	public void orderCurrent(OrderEvent event);

	/**
	 * The order has been completely closed in the viewer and the listener should now act on that.
	 * 
	 * @param event
	 *            containing all event information
	 */
	public void orderClosed(OrderEvent event);

	/**
	 * The order has been moved to the background in the viewer and the listener should now act on that with respect to
	 * viewer/dictation
	 * 
	 * @param event
	 *            containing all event information
	 */
	public void orderBackgrounded(OrderEvent event);

	/**
	 * this method should ask the mediator if the order passed is in a state that can be closed.
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List confirmClosing(UniversalWorkflowItemId itemId);
}
