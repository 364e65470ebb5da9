package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
 * Listener for tracking when ownership changes with ThirdPartyDictation.
 */
public interface ThirdPartyDictationListener {
    /**
     * Called by the mediator for every registered listener, whichever item it was registered for.
     */
    void ownershipAcquired(UniversalWorkflowItemId universalOrderId);

    void ownershipReleased(UniversalWorkflowItemId universalOrderId);
}
