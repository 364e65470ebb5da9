package com.syrobex.twl.workflow.mediator;

/**
 * This enum contains the various removal states.
 */
public enum TranscriptionWorkflowMediatorExpectedItemState {
	/**
	 * UNKNOWN covers removals where the lock state cannot be told.
	 */
	CANCEL_LOCK_IF_ACQUIRED, LOCK_HAS_ALREADY_BEEN_RELEASED, UNKNOWN;
}
