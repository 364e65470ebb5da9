/*
 * Keeps linked-order groups in memory as sets of order ids, each group taken from a worklist order
 * by the supplied extractor. A lookup passes an order id to the set cache and rebuilds a
 * LinkedOrders from the returned set.
 */
package com.syrobex.rwl.orderlinking;

import DataStructures.UniqueSetCache;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;

import java.util.List;
import java.util.Set;

public class InMemoryLinkedOrdersCache implements LinkedOrdersCache {

    private final UniqueSetCache mLinkedOrders = new UniqueSetCache("LinkedOrdersCache");
    private final OrderIdsExtractor mOrderIdsExtractor;

    public InMemoryLinkedOrdersCache(OrderIdsExtractor orderIdsExtractor) {
        mOrderIdsExtractor = orderIdsExtractor;
    }

    public void add(Object worklistOrder) {
        // An immutable copy is stored, so later changes to the extractor's list do not alter the
        // cached group.
        mLinkedOrders.add(ImmutableSet.copyOf(getOrderIds(worklistOrder)));
    }

    public void remove(Object worklistOrder) {
        mLinkedOrders.remove(getOrderIds(worklistOrder));
    }

    public LinkedOrders getLinkedOrder(OrderId orderId) {
        Set uniqueIds = mLinkedOrders.get(orderId);
        // Returns null when the cache has no set for the id; otherwise the group is rebuilt from a
        // list copy of the set.
        return uniqueIds == null ? null : WorklistOrderUtils.createLinkedOrders(Lists.newArrayList(uniqueIds));
    }

    private List getOrderIds(Object worklistOrder) {
        return mOrderIdsExtractor.extractOrderIds(worklistOrder);
    }

    public int size() {
        return mLinkedOrders.size();
    }
}
