package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorkflowItemId;

import java.util.Collection;
import java.util.List;

public class WorkflowItemIdResolutionResult {
    private final Multimap<Integer, WorkflowItemId> mItemIds;
    private final boolean mFullyResolved;

    public WorkflowItemIdResolutionResult(Multimap<Integer, WorkflowItemId> itemIds, int positionCount) {
        mItemIds = ImmutableMultimap.copyOf(itemIds);
        mFullyResolved = determineFullyResolved(itemIds, positionCount);
    }

    /**
     * Fully resolved means every requested position has exactly one item id: of 2 positions, keys
     * {0, 1} with 2 entries is resolved; position 0 mapped to two orders gives 2 keys and 3 entries,
     * and key {0} alone leaves position 1 without one, so neither is. Empty is never resolved.
     */
    private static boolean determineFullyResolved(Multimap<Integer, WorkflowItemId> itemIds, int positionCount){
        if (itemIds.isEmpty()) {
            return false;
        }
        return itemIds.keySet().size() == positionCount && itemIds.size() == positionCount;
    }

    @Override
    public String toString() {
        return "WorkflowItemIdResolutionResult{" +
                "mItemIds=" + mItemIds +
                '}';
    }

    public boolean isFullyResolved() {
        return mFullyResolved;
    }

    public boolean isEmpty(){
        return mItemIds.isEmpty();
    }

    /**
     * Drops duplicate ids across positions while keeping first-seen order.
     */
    public List flattenResults(){
        Collection workflowItemIds = mItemIds.values();
        return ImmutableList.copyOf(Sets.newLinkedHashSet(workflowItemIds));
    }
}
