/*
 * Immutable description of one dictation: its leading and linked worklist orders, whether it is an
 * addendum, whether it is linked, and its creation time in milliseconds. Construction rejects null
 * orders and, through the factory method, a null date.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class BasicMetaData {

    private final LinkedOrders mLinkedOrders;

    private final boolean mIsAddendum;

    private final long mCreationDate;

    private final boolean mIsLinked;

    /**
     * Wraps the single item in its own LinkedOrders and marks it as not linked.
     */
    @Deprecated
    public BasicMetaData(WorkflowItemId workflowItemId, boolean isAddendum, long creationDate) {
        this(new LinkedOrders(workflowItemId), isAddendum, creationDate, false);
    }

    public BasicMetaData(LinkedOrders linkedOrders, boolean isAddendum, long creationDate, boolean isLinked) {
        if (linkedOrders == null) {
            throw new IllegalArgumentException("LinkedOrder cannot be null !");
        }
        mIsAddendum = isAddendum;
        mCreationDate = creationDate;
        mIsLinked = isLinked;
        mLinkedOrders = linkedOrders;
    }

    public WorkflowItemId getLeadingItemId() {
        return (WorkflowItemId) mLinkedOrders.getLeadingOrder();
    }

    public ImmutableSet<WorkflowItemId> getLinkedItems() {
        return mLinkedOrders.getLinkedOrders();
    }

    public boolean isAddendum() {
        return mIsAddendum;
    }

    public long getCreationDate() {
        return mCreationDate;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    /**
     * The leading item comes first, then the linked items in the set's iteration order; the list
     * is rebuilt on every call.
     */
    public ImmutableList<WorkflowItemId> getAllWorkflowItemIds() {
        return new ImmutableList.Builder<WorkflowItemId>()
                .add(getLeadingItemId())
                .addAll(getLinkedItems()).build();
    }

    @Override
    public String toString() {
        // Linked items are printed only when mIsLinked is true; the date uses SimpleDateFormat's
        // default pattern and locale.
        return this.getClass().getSimpleName() + " " + getLeadingItemId() + " is addendum: " + mIsAddendum +" is linked: "
                + mIsLinked
                + (mIsLinked ? " linked items: " + getLinkedItems(): "")
                + " Created on: " + new SimpleDateFormat().format(mCreationDate);
    }

    public static BasicMetaData buildBasicMetaData(LinkedOrders linkedOrders, boolean isAddendum,
            Date creationDate, boolean isLinked) {
        // Checks the Date here, because calling getTime on null would throw a NullPointerException
        // rather than this IllegalArgumentException.
        Preconditions.checkArgument(creationDate != null, "creation data cannot be null");

        return new BasicMetaData(linkedOrders, isAddendum, creationDate.getTime(), isLinked);
    }
}
