/*
 * Judges a prior order relevant only when both the body-part and the normalized-modality
 * strategies accept it, except that a linked order is accepted at once.
 */
package com.syrobex.rwl.relevancy;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.util.WorklistOrderUtils;

public class BodyPartAndNormalizedModalityPriorRelevancyStrategy implements PriorRelevancyStrategy {
    private final PriorRelevancyStrategy mBodyPartStrategy;
    private final PriorRelevancyStrategy mModalityStrategy;

    public BodyPartAndNormalizedModalityPriorRelevancyStrategy() {
        super();
        mBodyPartStrategy = new BodyPartPriorRelevancyStrategy();
        mModalityStrategy = new NormalizedModalityPriorRelevancyStrategy();
    }

    @Override
    public boolean isRelevant(final WorklistOrder order, final WorklistOrder priorOrder, final LinkedOrderPredicate linkedOrdersPredicate) {
        if (linkedOrdersPredicate.isLinkedOrder(WorklistOrderUtils.extractOrderId(order))) {
            // we always want the linked order to be selected
            return true;
        }
        // Both delegates repeat the linked-order check and return true for a null prior; && skips
        // the modality check whenever the body-part check fails.
        return mBodyPartStrategy.isRelevant(order, priorOrder, linkedOrdersPredicate)
                && mModalityStrategy.isRelevant(order, priorOrder, linkedOrdersPredicate);
    }
}
