package com.syrobex.twl.workflow.mediator;

/**
 * Callback applied to a single object.
 */
public interface TranscriptionWorkflowMediatorClosure {
	/**
	 * Receives the object as a plain Object; any cast is up to the implementation.
	 */
	public void apply(Object obj);
}
