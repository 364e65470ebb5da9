/*
 * Judges a prior order relevant when it shares at least one body part with the order, compared
 * without regard to case by upper-casing what BodyPartExtractor returns. A null prior, a linked
 * order or the same order ID counts as relevant. So does either order having no body parts at all.
 */
package com.syrobex.rwl.relevancy;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.BodyPartExtractor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class BodyPartPriorRelevancyStrategy implements PriorRelevancyStrategy {

    @Override
    public boolean isRelevant(final WorklistOrder order, final WorklistOrder priorOrder, final LinkedOrderPredicate linkedOrdersPredicate) {
        if (priorOrder == null) {
            return true;
        }
        if (linkedOrdersPredicate.isLinkedOrder(WorklistOrderUtils.extractOrderId(order))) {
            // we always want the linked order to be selected
            return true;
        }
        // Missing body-part data on either side counts as relevant, not irrelevant. Example: order
        // parts chest and Abdomen against prior part CHEST give {CHEST, ABDOMEN} and {CHEST},
        // whose intersection is non-empty, so the result is true.
        return WorklistOrderUtils.extractOrderId(order).equals(WorklistOrderUtils.extractOrderId(priorOrder)) || !isStudyClassifierDataPresent(order)
                || !isStudyClassifierDataPresent(priorOrder) || isSameBodyPart(order, priorOrder);
    }

    /**
     * Sets drop duplicate parts before the intersection; only whether the result is empty matters.
     */
    private static boolean isSameBodyPart(final WorklistOrder order, final WorklistOrder priorOrder) {
        final Set priorOrderBodyPartList = new HashSet();
        final Set orderBodyPartList = new HashSet();

        priorOrderBodyPartList.addAll(extractBodyPartListFromOrder(priorOrder));
        orderBodyPartList.addAll(extractBodyPartListFromOrder(order));

        final Collection intersection = CollectionUtils.intersection(orderBodyPartList, priorOrderBodyPartList);
        return !intersection.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static Collection extractBodyPartListFromOrder(final WorklistOrder order) {
        final Collection bodyPartsList = new ArrayList();
        final BodyPartExtractor bodyPartExtractor = new BodyPartExtractor();
        final Collection bodyParts = bodyPartExtractor.extractBodyPartsList(order);
        for (final Iterator iterator = bodyParts.iterator(); iterator.hasNext();) {
            final String bodyPart = (String)iterator.next();
            bodyPartsList.add(bodyPart.toUpperCase());
        }
        return bodyPartsList;
    }

    private static boolean isStudyClassifierDataPresent(final WorklistOrder order) {
        return !extractBodyPartListFromOrder(order).isEmpty();
    }
}
