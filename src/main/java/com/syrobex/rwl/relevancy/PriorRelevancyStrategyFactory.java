/*
 * Maps each PriorRelevancyOption to its strategy; ALL and NONE become fixed-answer strategies that
 * still accept the current order and linked orders.
 */
package com.syrobex.rwl.relevancy;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.util.WorklistOrderUtils;

public class PriorRelevancyStrategyFactory {

    public static PriorRelevancyStrategy createPriorRelevancyStrategy(final PriorRelevancyOption priorRelevancyOption) {
        // A null option throws NullPointerException from the switch; the default branch is reached
        // only by constants without a case here.
        switch (priorRelevancyOption) {
        case ALL_RELEVANT:
            return createSimplePriorRelevancyStrategy(true);
        case NONE_RELEVANT:
            return createSimplePriorRelevancyStrategy(false);
        case BODY_PART_RELEVANT:
            return new BodyPartPriorRelevancyStrategy();
        case BODYPART_AND_MODALITY_RELEVANT:
            return new BodyPartAndNormalizedModalityPriorRelevancyStrategy();
        case MODALITY_RELEVANT:
            return new NormalizedModalityPriorRelevancyStrategy();
        case PROCEDURE_CODE_RELEVANT:
            return new NormalizedProcedureCodePriorRelevancyStrategy();
        default:
            throw new IllegalStateException("Unsupported relevancy option " + priorRelevancyOption);
        }
    }

    /**
     * Checks run in order: same order ID as a non-null prior, then a linked order, then the fixed
     * answer. Unlike the other strategies, a null prior is not accepted on its own: with false, a
     * null prior and an unlinked order give false.
     */
    public static PriorRelevancyStrategy createSimplePriorRelevancyStrategy(final boolean isRelevant) {
        return new PriorRelevancyStrategy() {

            @Override
            public boolean isRelevant(final WorklistOrder order, final WorklistOrder priorOrder, final LinkedOrderPredicate linkedOrdersPredicate) {
                if (priorOrder != null && WorklistOrderUtils.extractOrderId(order).equals(WorklistOrderUtils.extractOrderId(priorOrder))) {
                    // Always include the current order.
                    return true;
                }

                if (linkedOrdersPredicate.isLinkedOrder(WorklistOrderUtils.extractOrderId(order))) {
                    return true;
                }

                return isRelevant;
            }
        };
    }
}
