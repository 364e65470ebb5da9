/*
 * Combines several WorkflowMediatorExtender instances into one. setWorkflowMediatorControl passes
 * the control to every extender in list order. Each call to createWorkflowMediatorListener asks
 * every extender for a new listener at that moment. It then returns one listener that forwards
 * each order event to those listeners in the same order. confirmClosing on that listener
 * concatenates the lists the inner listeners return.
 */
package com.syrobex.rwl.feature;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

import java.util.List;

public class WorkflowMediatorExtenderList implements WorkflowMediatorExtender {

    private final ImmutableList<WorkflowMediatorExtender> mWorkflowMediatorExtenderList;

    public WorkflowMediatorExtenderList(ImmutableList<WorkflowMediatorExtender> workflowMediatorExtenders) {
        mWorkflowMediatorExtenderList = workflowMediatorExtenders;
    }

    @Override
    public WorkflowMediatorListener createWorkflowMediatorListener() {
        // Listeners are created when this method is called, not when events arrive, so each
        // returned listener keeps its own fixed set.
        final List<WorkflowMediatorListener> listeners = createListeners();
        return new WorkflowMediatorListener() {

            @SuppressWarnings("checkstyle:hiddenfield")
            private final List<WorkflowMediatorListener> mListeners;

            {
                // ImmutableList.copyOf takes a snapshot and throws NullPointerException if any
                // extender returned a null listener.
                mListeners = ImmutableList.copyOf(listeners);
            }

            @Override
            public void flagOrderAsParked(OrderEvent orderEvent) {
                for (WorkflowMediatorListener extender : mListeners) {
                    extender.flagOrderAsParked(orderEvent);
                }
            }

            @Override
            public void flagOrderAsCurrent(OrderEvent orderEvent) {
                for (WorkflowMediatorListener extender : mListeners) {
                    extender.flagOrderAsCurrent(orderEvent);
                }
            }

            @Override
            public void flagOrderAsClosed(OrderEvent orderEvent) {
                for (WorkflowMediatorListener extender : mListeners) {
                    extender.flagOrderAsClosed(orderEvent);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public List confirmClosing(UniversalWorkflowItemId universalWorkflowItemId) {
                // Builds a new mutable list on each call. For example, inner results [x] and []
                // give [x].
                List result = Lists.newArrayList();
                for (WorkflowMediatorListener extender : mListeners) {
                    result.addAll(extender.confirmClosing(universalWorkflowItemId));
                }
                return result;
            }
        };
    }

    /**
     * Returns one listener per extender, in the extender list's order.
     */
    private List<WorkflowMediatorListener> createListeners() {
        List<WorkflowMediatorListener> listeners = Lists.newArrayList();
        for (WorkflowMediatorExtender extender : mWorkflowMediatorExtenderList) {
            listeners.add(extender.createWorkflowMediatorListener());
        }
        return listeners;
    }

    @Override
    public void setWorkflowMediatorControl(WorkflowMediatorControl workflowMediatorControl) {
        // Every extender receives the same control object.
        for (WorkflowMediatorExtender extender : mWorkflowMediatorExtenderList) {
            extender.setWorkflowMediatorControl(workflowMediatorControl);
        }
    }
}
