package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
 * Hands out dictation locks and receives the control it uses to drive the viewer.
 */
public interface WorkflowDictationSystem extends WorkflowMediatorListener {

	/**
	 * The dictation system uses this control to open, complete and close dictations in the viewer.
	 */
	public void setDictationControl(WorkflowDictationControl dictationControl);

	/**
	 * Attempt to acquire a Dictation lock for a workflow id.
	 * 
	 * @param universalId
	 * @return
	 */
	public DictationLockStatus acquireDictationLock(UniversalWorkflowItemId universalId);
}
