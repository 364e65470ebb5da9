package com.syrobex.worklist.workflow;

/**
 * The worklist side of the mediator; it takes the control through which it issues requests.
 */
public interface WorkflowWorklist extends WorkflowMediatorListener {

	/**
	 * The WorklistMediatorControl will be set here. This makes it possible later for the WorkflowWorklist system to
	 * make this call more than once and multiple controls at once as well. Set it up so that the latest control called
	 * is the one that should be picked up the calling class. The logic is kept in the calling class instead of inside
	 * this class so we don't have to make assumptions about the implementors.
	 */
	public void setWorklistControl(WorkflowWorklistControl control);
}
