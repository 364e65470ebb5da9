/*
 * Returns an order's highest-priority key, as computed by
 * WorklistOrderUtils.getOrderHighestPriorityKey.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.rwl.util.WorklistOrderUtils;

public class OrderPriorityExtractor implements WorklistOrderComparableExtractor {

    @Override
    public WorklistPropertyKey extractValue(WorklistOrder order) {
        return WorklistOrderUtils.getOrderHighestPriorityKey(order);
    }

}
