/*
 * Builds an ImageCount for an order from two sources: the remotely seen count read from the order
 * by WorklistOrderUtils, and the local count from the injected provider.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.table.ImageCount;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.workflow.FeatureUnavailableException;

public class LocalImageCountExtractor implements WorklistOrderComparableExtractor {
    private final LocalImageCountProvider mImageCountProvider;

    public LocalImageCountExtractor(LocalImageCountProvider imageCountProvider) {
        mImageCountProvider = imageCountProvider;
    }

    @Override
    public ImageCount extractValue(WorklistOrder worklistOrder) {
        // The remote count is read before the provider call so that both the normal result and the
        // fallback result can use it.
        int remotelySeenImageCount = WorklistOrderUtils.getRemoteImageCount(worklistOrder);

        // If the provider throws FeatureUnavailableException, the extraction does not fail; the
        // single-argument ImageCount is built instead.
        try {
            int localImageCount = mImageCountProvider.getImageCount(worklistOrder);
            return new ImageCount(localImageCount, remotelySeenImageCount);
        } catch (FeatureUnavailableException e) {
            // No local count available; only the remote count is known
            return new ImageCount(remotelySeenImageCount);
        }
    }
}
