/*
 * Prefetch hook for a single worklist order.
 */
package com.syrobex.rwl.util;

import com.syrobex.datamodels.worklist.WorkflowItemId;

public interface ImagePrefetchProvider {

    /**
     * Shared no-op instance for callers that need a provider but no prefetching.
     */
    ImagePrefetchProvider NULL_INSTANCE = new ImagePrefetchProvider() {
        @Override
        public void prefetch(WorkflowItemId order) {
            // doing nothing by default
        }
    };

    void prefetch(WorkflowItemId order);
}
