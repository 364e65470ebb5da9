package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.util.Set;

/**
 * Receives the result of a prior-order search; exactly one of the two methods is called, unless
 * the search is cancelled.
 */
public interface PriorOrdersSearcherManagerPriorOrderSearcherCallback {

    /**
     * @param priors Each {@link WorklistOrder} object is unique, and the set doesn't
     * contain the order from the same exam.
     */
    void priorsFound(WorklistOrder mainOrder, Set priors);

    /**
     * Called instead of priorsFound when the search fails, with a message describing the failure.
     */
    void errorOccured(String errorMessage);

}
