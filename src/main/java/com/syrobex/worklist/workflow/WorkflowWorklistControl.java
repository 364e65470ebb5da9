package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
 * A control that would be passed into the worklist mediator system to facilitate the co-operation between the
 * worklist and the mediator. This class will receive commands from the mediator and effect change in the worklist
 * waiting for the worklist to complete the command in a timely manner.
 * 
 * 
 */
public interface WorkflowWorklistControl {

    /**
     * Requests the worklist sends to the mediator, which relays them to the viewer and dictation
     * systems.
     */
    public void startDictationRequest(UniversalWorkflowItemId itemId, String userName,
            WorklistLockingErrorHandler worklistLockErrorHandler, OrderClosingTabListener orderCloseTabListener);

    public void startViewRequest(UniversalWorkflowItemId itemId, String userName, OrderClosingTabListener orderCloseTabListener);

    public void closeOrderRequest(UniversalWorkflowItemId itemId);

    /**
     * Same contract as the dictation system's method: the returned status is never expected to be
     * null.
     */
    public DictationLockStatus acquireDictationLock(UniversalWorkflowItemId universalWorkflowItemId);

	public void startUnknownModeRequest(UniversalWorkflowItemId universalId, String userName, OrderClosingTabListener orderCloseTabListener);
	
	public void makeCurrent(UniversalWorkflowItemId universalId);
}
