/*
 * Holds an immutable, ordered list of workflow item ids and compares it with other id collections
 * and dictations. The static factories turn a plain list, a set of linked orders or a universal
 * workflow item id into a list. When that list is null or empty they return the shared
 * NULL_DICTATION instead, so every instance built here holds at least one id. isMatching ignores
 * order, partial matching needs only one shared id, and equals needs the same ids in the same
 * order.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RadWhereDictationImpl implements RadWhereDictation {
    private final ImmutableList mItemIds;

    public static RadWhereDictation createRadWhereDictation(List itemIds) {
        if (itemIds == null || itemIds.isEmpty()) {
            return NULL_DICTATION;
        }
        return new RadWhereDictationImpl(itemIds);
    }

    public static RadWhereDictation createRadWhereDictation(LinkedOrders linkedOrders) {
        return createRadWhereDictation(extractAllWorkflowItemIdsOrdered(linkedOrders));
    }

    public static RadWhereDictation createRadWhereDictation(UniversalWorkflowItemId workflowItemId) {
        return createRadWhereDictation(WorklistOrderUtils.extractAllWorkflowItemIdsAsList(workflowItemId));
    }

    private RadWhereDictationImpl(List itemIds) {
        // Copying means later changes to the caller's list cannot reach this dictation; Guava's
        // copyOf throws NullPointerException on a null element.
        mItemIds = ImmutableList.copyOf(itemIds);
    }

    @Override
    public ImmutableList getItemIds() {
        return mItemIds;
    }

    @Override
    public boolean isMatching(UniversalWorkflowItemId workflowItemId) {
        return isMatching(WorklistOrderUtils.extractAllWorkflowItemIdsAsList(workflowItemId));
    }

    @Override
    public boolean isPartiallyMatching(UniversalWorkflowItemId workflowItemId) {
        return isPartiallyMatching(WorklistOrderUtils.extractAllWorkflowItemIdsAsList(workflowItemId));
    }

    @Override
    public boolean isPartiallyMatching(RadWhereDictation dictation) {
        return isPartiallyMatching(dictation.getItemIds());
    }

    @Override
    public boolean isPartiallyMatching(Collection collection) {
        // True when at least one id is in both collections, so an empty collection always gives
        // false.
        return CollectionUtils.containsAny(collection, mItemIds);
    }

    @Override
    public boolean contains(WorkflowItemId itemId) {
        return mItemIds.contains(itemId);
    }

    @Override
    public boolean containsAll(Collection itemIds) {
        return mItemIds.containsAll(itemIds);
    }

    private boolean isMatching(List itemIds) {
        // Compares elements and their counts but not their order, so [A, B] matches [B, A] but not
        // [A, B, B].
        return CollectionUtils.isEqualCollection(itemIds, mItemIds);
    }

    // Strict exact matching, including ordering.
    private boolean isExactlyMatching(List workflowItemIds) {
        // Both sides are copied into ArrayLists so that List.equals compares them element by
        // element in order, so [A, B] against [B, A] gives false.
        return Lists.newArrayList(workflowItemIds).equals(Lists.newArrayList(mItemIds));
    }

    @Override
    public String toString() {
        return "RadWhereDictationImpl [mItemIds=" + mItemIds + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The list hash depends on element order, which keeps it consistent with the
        // order-sensitive equals below.
        result = prime * result + ((mItemIds == null) ? 0 : mItemIds.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        // The class check above guarantees the cast succeeds.
        return isExactlyMatching(((RadWhereDictation) obj).getItemIds());
    }

    /**
     * Builds one id per order from its accession number and patient id, in the iteration order of
     * getAllOrders; duplicate ids are kept.
     */
    private static ImmutableList extractAllWorkflowItemIdsOrdered(LinkedOrders linkedOrders) {
        List orderedAccessions = Lists.newArrayList();
        @SuppressWarnings("unchecked") Collection<OrderId> allOrders = linkedOrders.getAllOrders();
        for (OrderId orderId : allOrders) {
            WorkflowItemId item = new WorkflowItemId(orderId.getAccessionNumber(), orderId.getPatientId());
            orderedAccessions.add(item);
        }
        return ImmutableList.copyOf(orderedAccessions);
    }
}
