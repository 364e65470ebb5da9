/*
 * Totals the remote image counts across an order's requested procedures.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.Collection;
import java.util.Iterator;

public class RemoteImageCountOrderExtractor implements WorklistOrderExtractor {

    @Override
    public Integer extractValue(WorklistOrder order) {
        int sum = 0;

        Collection requestedProcedures = order.getRequestedProcedures();
        if (requestedProcedures == null) {
            // Returns null, not zero, when the order has no procedure collection; an empty
            // collection sums to 0.
            return null;
        }

        // The counts come back as a set, so two procedures that each report 5 images add 5, not
        // 10.
        Collection remoteImageCounts = ExtractorUtilities.collectNonNullDistinctValues(WorklistRequestedProcedure.RemoteImageCount, requestedProcedures);
        for (Iterator iter = remoteImageCounts.iterator(); iter.hasNext();) {
            Integer imageCount = (Integer) iter.next();
            sum += imageCount.intValue();
        }

        return sum;
    }

}
