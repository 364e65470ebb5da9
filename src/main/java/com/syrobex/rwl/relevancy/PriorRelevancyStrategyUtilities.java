/*
 * Decides, for each order in a collection, whether it is relevant as a prior to a source order,
 * and compares requested-procedure property values between two orders. computeOrderRelevancy gets
 * a strategy from PriorRelevancyStrategyFactory for the chosen option and has computeRelevancy ask
 * that strategy about every order. It then rekeys the order-to-Boolean result by OrderId.
 * isSameProcedureProperty matches two orders on one requested-procedure property, and an order
 * lacking values for it counts as a match.
 */
package com.syrobex.rwl.relevancy;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure.RequestedProcedureProperty;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public final class PriorRelevancyStrategyUtilities {

    public static Map computeOrderRelevancy(List<WorklistOrder> allOrders, final WorklistOrder sourceOrder,
            PriorRelevancyOption relevancyOption, LinkedOrderPredicate linkedOrderPredicate) {
        PriorRelevancyStrategy priorRelevancyStrategy = PriorRelevancyStrategyFactory
                .createPriorRelevancyStrategy(relevancyOption);
        WorklistOrder referenceOrder = sourceOrder;
        Collection<WorklistOrder> orders = allOrders;
        return convertToOrderIdRelevancyMap(
                computeRelevancy(priorRelevancyStrategy, referenceOrder, orders, linkedOrderPredicate));
    }

    /**
     * Keys are the orders themselves, so orders equal to one another share one entry and the last
     * strategy answer visited wins. The returned map is a read-only view, and an empty collection
     * yields an empty map.
     */
    public static Map computeRelevancy(PriorRelevancyStrategy priorRelevancyStrategy,
            WorklistOrder sourceOrder, Collection<WorklistOrder> orders, LinkedOrderPredicate linkedOrderPredicate) {
        //Order Relevancy map fails to throw NPE on retrievals with null keys.
        Map relevancyMap = new HashMap();

        for (WorklistOrder order : orders) {
            boolean isRelevant = priorRelevancyStrategy.isRelevant(order, sourceOrder, linkedOrderPredicate);
            relevancyMap.put(order, isRelevant);
        }

        return Collections.unmodifiableMap(relevancyMap);
    }

    /**
     * Rekeys by the OrderId extracted from each order; if two orders yield the same id, whichever
     * entry the HashMap iteration visits last supplies the value. Unlike the result of
     * computeRelevancy, this map can be modified.
     */
    private static Map convertToOrderIdRelevancyMap(final Map relevancyMap) {
        final Map outputMap = new HashMap();

        for (Object item : relevancyMap.entrySet()) {
            Map.Entry entry = (Map.Entry)item;
            WorklistOrder order = (WorklistOrder)entry.getKey();
            OrderId orderId = WorklistOrderUtils.extractOrderId(order);
            outputMap.put(orderId, entry.getValue());
        }

        return outputMap;
    }

    /**
     * Values are compared as sets: linked {CT} against order {CT, MR} intersect in {CT} and return
     * true, while linked {CT} against {MR} returns false. An order with no values for the property
     * matches anything, including an order with no requested procedures at all.
     */
    public static boolean isSameProcedureProperty(WorklistOrder order, WorklistOrder linkedOrder,
            RequestedProcedureProperty requestedProcedureProperty) {
        Set requestedProcedurePropertyValues = extractProcedureProperty(linkedOrder, requestedProcedureProperty);
        Set orderValues = extractProcedureProperty(order, requestedProcedureProperty);

        if (requestedProcedurePropertyValues.isEmpty()) {
            return true;
        }

        if (orderValues.isEmpty()) {
            return true;
        }

        return !CollectionUtils.intersection(requestedProcedurePropertyValues, orderValues).isEmpty();
    }

    /**
     * Returns an empty immutable set when the order has no procedure collection, so callers never
     * receive null.
     */
    private static Set extractProcedureProperty(WorklistOrder order, RequestedProcedureProperty property) {
        Collection procedures = order.getRequestedProcedures();
        if (procedures == null) {
            return ImmutableSet.of();
        }
        return ExtractorUtilities.collectNonNullDistinctValues(property, procedures);
    }
}
