/*
 * Lets code create a workflow mediator listener and receive the mediator control. NULL_INSTANCE
 * returns WorkflowMediatorListener.NULL_INSTANCE and ignores the control it is given.
 */
package com.syrobex.rwl.feature;

import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

public interface WorkflowMediatorExtender {

    @SuppressWarnings("checkstyle:AnonInnerLength")
    WorkflowMediatorExtender NULL_INSTANCE = new WorkflowMediatorExtender() {
        @Override
        public WorkflowMediatorListener createWorkflowMediatorListener() {
            // Returns the shared no-op listener rather than null, so callers need no null check.
            return WorkflowMediatorListener.NULL_INSTANCE;
        }

        @Override
        public void setWorkflowMediatorControl(WorkflowMediatorControl workflowMediatorControl) {
            /*Extension point for worklist preview panel.*/
        }
    };

    WorkflowMediatorListener createWorkflowMediatorListener();

    void setWorkflowMediatorControl(WorkflowMediatorControl workflowMediatorControl);
}
