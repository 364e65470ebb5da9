package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.Collections;
import java.util.List;

/**
 * Hears the mediator tell that an order was parked, made current or closed, and is asked before an
 * order closes; it answers with what still keeps the order open, an empty list when nothing does.
 */
public interface WorkflowMediatorListener {

    /**
     * Ignores every event and never objects to closing.
     */
    WorkflowMediatorListener NULL_INSTANCE = new WorkflowMediatorAdapter();

    void flagOrderAsParked(OrderEvent orderEvent);

    void flagOrderAsCurrent(OrderEvent orderEvent);

    void flagOrderAsClosed(OrderEvent orderEvent);

    /**
     * An empty list lets the order close; the list is raw, so its element type is up to each
     * listener.
     */
    List confirmClosing(UniversalWorkflowItemId universalWorkflowItemId);

    /**
     * Does nothing; listeners override only the events they need.
     */
    class WorkflowMediatorAdapter implements WorkflowMediatorListener {

        public void flagOrderAsParked(OrderEvent orderEvent) {
        }

        public void flagOrderAsCurrent(OrderEvent orderEvent) {
        }

        public void flagOrderAsClosed(OrderEvent orderEvent) {
        }

        public List confirmClosing(UniversalWorkflowItemId universalWorkflowItemId) {
            // Collections.EMPTY_LIST is shared and immutable, so callers must not add to what
            // comes back.
            return Collections.EMPTY_LIST;
        }
    }
}
