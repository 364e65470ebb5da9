/*
 * Holds the rows of an order-linking table and the linking state behind them. The constructor
 * builds one row for the leading order and then one row for each given order. It also looks up,
 * through the predefined links, which workflow item ids count as leading orders. Calling setLinked
 * on a row also switches every row in that row's predefined group, and each row reports real
 * changes to the listener set through setListener. getLinkedOrders then gathers the chosen orders
 * into a LinkedOrders result that is paired with the leading order.
 */
package com.syrobex.rwl.orderlinking.ui;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.PredefinedLinkedOrders;

import java.util.HashSet;
import java.util.Set;

public class OrderLinkingGenericModel implements GenericModel {
    private final ImmutableList<OrderLinkingRow> mRows;
    private final WorklistOrder mLeadingOrder;
    private final PredefinedLinkedOrders mPredefinedLinks;
    /**
     * Workflow item ids that isLeadingOrder treats as leading, fixed at construction from the
     * predefined links for the leading order.
     */
    private final Set<WorkflowItemId> mLeadingOrders;
    /**
     * Starts true, so the model reports a cancellation unless setLinkingCancelledByUser(false) is
     * called.
     */
    private boolean mCancelled = true;

    public OrderLinkingGenericModel(WorklistOrder leadingOrder, Set<WorklistOrder> allOrders,
            PredefinedLinkedOrders predefinedLinks) {
        mLeadingOrders = predefinedLinks.findPredefinedLinkedLeadingOrders(leadingOrder);
        mLeadingOrder = leadingOrder;
        mPredefinedLinks = predefinedLinks;
        ImmutableList.Builder<OrderLinkingRow> builder = ImmutableList.builder();
        // The leading order always takes row index 0, and the given orders follow in the set's
        // iteration order.
        builder.add(new OrderLinkingRow(leadingOrder));

        for (WorklistOrder order : allOrders) {
            builder.add(new OrderLinkingRow(order));
        }
        mRows = builder.build();
    }
    public void setLinkingCancelledByUser(boolean cancelled) {
        mCancelled = cancelled;
    }
    public boolean wasCancelledByUser() {
        return mCancelled;
    }
    public void setListener(OrderLinkingGenericModelOrderLinkingModelListener orderLinkingModelListener) {
        // Every row gets the same listener, replacing any listener set on it earlier.
        for(OrderLinkingRow row : mRows) {
            row.setListener(orderLinkingModelListener);
        }
    }
    public boolean isLeadingOrder(WorklistOrder order) {
        return mLeadingOrders.contains(WorklistOrderUtils.extractWorfklowItemId(order));
    }
    private WorklistOrder getLeadingOrder() {
        return mLeadingOrder;
    }
    public ImmutableList<OrderLinkingRow> getRows() {
        return mRows;
    }

    public LinkedOrders getLinkedOrders() {
        ImmutableSet.Builder<WorklistOrder> builder = ImmutableSet.builder();

        for (OrderLinkingRow row : mRows) {
            // Rows whose id is in the leading set are included even when unchecked. Example: rows
            // L (leading), A linked, B unlinked but in the leading set, and C unlinked give
            // LinkedOrders(L, {A, B}).
            if (row.isLinked() || isLeadingOrder(row.getOrder())) {
                // The leading order is passed to LinkedOrders separately, so it is kept out of the
                // linked set. The immutable set builder also drops duplicate orders.
                if (!row.getOrder().equals(getLeadingOrder())) {
                    builder.add(row.getOrder());
                }
            }
        }
        return new LinkedOrders(getLeadingOrder(), builder.build());
    }

    private void setLinkedOrders(boolean link, WorkflowItemId workflowItemId) {
        ImmutableList<WorkflowItemId> list = mPredefinedLinks.getLinkedOrdersGroup(workflowItemId);
        // A null group means the id has no predefined links, so only the row whose setLinked was
        // called changes.
        if (null == list) {
            return;
        }
        // Copied into a hash set so that each row's membership check is a constant-time lookup
        // rather than a list scan.
        Set<WorkflowItemId> set = new HashSet<WorkflowItemId>(list);
        for(OrderLinkingRow row : mRows) {
            if(set.contains(row.getWorkflowItemId())) {
                row.privateLink(link);
            }
        }
    }

    /**
     * The class is non-static so that setLinked can reach the enclosing model's predefined groups.
     * Two rows are equal when they wrap equal orders.
     */
    public class OrderLinkingRow {
        private final WorklistOrder mOrder;
        private final WorkflowItemId mWorkflowItemId;
        private OrderLinkingGenericModelOrderLinkingModelListener mListener = null;
        private boolean mIsLinked = false;

        private void privateLink(boolean link) {
            // Skipping unchanged values means the listener fires only on a real change, so a row
            // reached both through its group and directly reports only once.
            if(link == mIsLinked) {
                return; // no change
            }
            mIsLinked = link;
            if(mListener != null) {
                mListener.linkValueChanged(link);
            }
        }
        public OrderLinkingRow(WorklistOrder order) {
            mOrder = order;
            mIsLinked = false;
            mWorkflowItemId = WorklistOrderUtils.extractWorfklowItemId(order);
        }
        public void setListener(OrderLinkingGenericModelOrderLinkingModelListener listener) {
            mListener = listener;
        }
        public WorklistOrder getOrder() {
            return mOrder;
        }
        public WorkflowItemId getWorkflowItemId() {
            return mWorkflowItemId;
        }
        public void setLinked(boolean link) {
            //see if other linked records should change
            setLinkedOrders(link, getWorkflowItemId());
            // This runs after the group pass. If the row is in its own group it is already set,
            // and this call does nothing.
            privateLink(link);
        }
        public boolean isLinked() {
            return mIsLinked;
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mOrder == null) ? 0 : mOrder.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            OrderLinkingRow other = (OrderLinkingRow) obj;
            if (mOrder == null) {
                if (other.mOrder != null)
                    return false;
            } else if (!mOrder.equals(other.mOrder))
                return false;
            return true;
        }

    }
}
