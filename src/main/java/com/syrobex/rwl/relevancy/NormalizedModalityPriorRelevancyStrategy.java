/*
 * Judges a prior order relevant when it has the same NormalizedModality procedure property as the
 * order, as checked by PriorRelevancyStrategyUtilities.isSameProcedureProperty. A null prior, a
 * linked order or a prior with the same order ID is accepted before that check.
 */
package com.syrobex.rwl.relevancy;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.util.WorklistOrderUtils;

public class NormalizedModalityPriorRelevancyStrategy implements PriorRelevancyStrategy {

    @Override
    public boolean isRelevant(final WorklistOrder order, final WorklistOrder priorOrder, final LinkedOrderPredicate linkedOrdersPredicate) {
        if (priorOrder == null) {
            return true;
        }

        if (linkedOrdersPredicate.isLinkedOrder(WorklistOrderUtils.extractOrderId(order))) {
            // we always want the linked order to be selected
            return true;
        }

        if (WorklistOrderUtils.extractOrderId(order).equals(WorklistOrderUtils.extractOrderId(priorOrder))) {
            return true;
        }

        return PriorRelevancyStrategyUtilities.isSameProcedureProperty(order, priorOrder, WorklistRequestedProcedure.NormalizedModality);
    }
}
