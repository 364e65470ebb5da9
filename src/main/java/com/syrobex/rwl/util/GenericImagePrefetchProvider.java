/*
 * ImagePrefetchProvider that forwards each order to a ViewerSystem for prefetching.
 */
package com.syrobex.rwl.util;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.worklist.integration.ViewerSystem;

public class GenericImagePrefetchProvider implements ImagePrefetchProvider {
    private final ViewerSystem mViewerSystem;

    public GenericImagePrefetchProvider(ViewerSystem viewerSystem) {
        mViewerSystem = viewerSystem;
    }

    @Override
    public void prefetch(final WorkflowItemId order) {
        // The prefetch is wrapped in a Runnable and handed to EventQueueUtilities.invokeNowOrLater
        // instead of being called directly; order is final so the anonymous class can capture it.
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                mViewerSystem.prefetchOrder(order);
            }
        });
    }
}
