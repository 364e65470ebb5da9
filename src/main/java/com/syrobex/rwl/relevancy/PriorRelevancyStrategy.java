/*
 * Contract for deciding whether priorOrder is relevant to order, given a predicate that says which
 * orders are linked.
 */
package com.syrobex.rwl.relevancy;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;

public interface PriorRelevancyStrategy {

    boolean isRelevant(WorklistOrder order, WorklistOrder priorOrder, LinkedOrderPredicate linkedOrdersPredicate);

}
