/*
 * Derives an order's worklist state by passing the order and the rule list given at construction
 * to WorklistOrderUtils.getWorklistOrderState, and returns that state.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.util.List;

public class OrderStateExtractor implements WorklistOrderComparableExtractor {

    private final List mWorklistStateRules;

    public OrderStateExtractor(List worklistStateRules) {
        mWorklistStateRules = worklistStateRules;
    }

    @Override
    public Comparable extractValue(WorklistOrder order) {
        return WorklistOrderUtils.getWorklistOrderState(order, mWorklistStateRules);
    }

}
