/*
 * Lazily creates and caches one DefaultRelevantPriorManager per OrderId, with the order's patient
 * ID as the current patient. Both public methods first call
 * EventQueueUtilities.ensureEventDispatcherThread.
 */
package com.syrobex.worklist.integration;

import GuiUtilities.Event.EventQueueUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Default adapter for providing the default relevant prior manager provider to have
 * the right specific relevant prior managers.
 */
public class DefaultRelevantPriorManagerProvider implements RelevantPriorManagerProvider {
    private final Map mRelevantPriorManagers = new HashMap();

    /**
     * Equal OrderIds get the same instance. After removeRelevantPriorManager, the next call builds
     * a fresh manager, with no listeners or flags carried over from the old one.
     */
    public RelevantPriorManager getRelevantPriorManager(OrderId orderId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (!mRelevantPriorManagers.containsKey(orderId)) {
            createAndAddRelevantPriorManager(orderId);
        }
        return (RelevantPriorManager) mRelevantPriorManagers.get(orderId);
    }

    public void removeRelevantPriorManager(OrderId orderId) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mRelevantPriorManagers.remove(orderId);
    }

    private void createAndAddRelevantPriorManager(OrderId orderId) {
        DefaultRelevantPriorManager relevantPriorManager = new DefaultRelevantPriorManager(orderId.getPatientId());
        mRelevantPriorManagers.put(orderId, relevantPriorManager);
    }

}
