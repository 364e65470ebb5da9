package com.syrobex.worklist.integration;

/**
 * Interface implemented to listen to order status updates
 * Published by the RelevantPriorManager
 */
public interface RelevantPriorManagerListener {
    
    /**
     * May be delivered on the event dispatch thread after the change was made, so the manager
     * should be queried again for the current state.
     */
    public void orderStatusChanged();
    
}
