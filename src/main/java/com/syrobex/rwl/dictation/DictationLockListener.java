package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.WorklistDraft;

/**
 * Generic listener for DictationLockManager state changes.
 */
public interface DictationLockListener {

	/**
	 * Called when the state of the state machine is updated.
	 * */
	public void stateChanged(DictationLockManager.LockState state);

	/**
	 * Called if the state machine is in the loading state
	 * */
	public void ioFinished(WorklistDraft draft);

	/**
	 * Called if the state machine was in the loading state when io finished
	 * */
	public void ioFinished();
}
