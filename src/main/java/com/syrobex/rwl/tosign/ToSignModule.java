/*
 * Operations through which the session state drives the To Sign feature: inserting the tab, wiring
 * the workflow mediator, and handling session close.
 */
package com.syrobex.rwl.tosign;

import com.google.common.collect.Lists;
import com.syrobex.rwl.feature.TabbedPaneManager;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

import java.util.List;

public interface ToSignModule {

    /**
     * Do-nothing module chosen when no signing service exists. It adds no tab, returns
     * WorkflowMediatorListener.NULL_INSTANCE, and gives a new empty list from
     * confirmSessionClosing, so callers need no null checks.
     */
    ToSignModule NULL_INSTANCE = new ToSignModule() {
        @Override
        public void insertToSignPanelIfApplicable(TabbedPaneManager tabbedPaneManager) {

        }

        @Override
        public void handleSessionClosed() {

        }

        @Override
        public void setToSignWorklistControl(WorkflowMediatorControl workflowMediatorControl) {

        }

        @Override
        public WorkflowMediatorListener getWorkflowMediatorListener() {
            return WorkflowMediatorListener.NULL_INSTANCE;
        }

        @Override
        public List confirmSessionClosing() {
            return Lists.newArrayList();
        }
    };

    void insertToSignPanelIfApplicable(TabbedPaneManager tabbedPaneManager);

    void handleSessionClosed();

    void setToSignWorklistControl(WorkflowMediatorControl workflowMediatorControl);

    WorkflowMediatorListener getWorkflowMediatorListener();

    List confirmSessionClosing();
}
