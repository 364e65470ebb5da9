/*
 * Joins an order's reading groups into one string, so groups A and B give "A, B".
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.util.Collection;

public class ReadingGroupPropertyExtractor implements WorklistOrderComparableExtractor {

    @Override
    public String extractValue(WorklistOrder order) {
        Collection<String> readingGroups = (Collection<String>) order.getProperty(WorklistOrder.ReadingGroups);
        if (readingGroups == null) {
            // Returns an empty string rather than null when the order has no reading groups.
            return "";
        }
        return StringJoin.collectionJoin(readingGroups, ", ");
    }

}
