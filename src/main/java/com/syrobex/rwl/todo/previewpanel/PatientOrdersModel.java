/*
 * Holds the data behind one patient's order list: the rows, the order treated as active, and a
 * predicate for linked orders. Relevancy is not stored here. Each relevancy read or write turns
 * the WorklistOrder into an OrderId and passes it to the RelevantPriorManager that the provider
 * returns for the active order id, and that manager is fetched again on every call.
 */
package com.syrobex.rwl.todo.previewpanel;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PatientOrdersModel implements GenericModel {
    private final OrderId mActiveOrderId;
    private final RelevantPriorManagerProvider mRelevantPriorManagerProvider;
    private final List mRows;
    private final LinkedOrderPredicate mLinkedOrderPredicate;

    public PatientOrdersModel(final RelevantPriorManagerProvider relevantPriorManagerProvider,
            final OrderId activeOrderId, final List rows, final LinkedOrderPredicate linkedOrderPredicate) {
        mRelevantPriorManagerProvider = relevantPriorManagerProvider;
        mLinkedOrderPredicate = linkedOrderPredicate;
        mActiveOrderId = activeOrderId;
        // The rows go through CollectionUtilities.finalList once, and that result is what
        // getAllWorklistOrders returns on every call.
        mRows = CollectionUtilities.finalList(rows);
    }

    public void setRelevant(final WorklistOrder worklistOrder, final Boolean relevancy) {
        final OrderId orderId = WorklistOrderUtils.extractOrderId(worklistOrder);
        // The single change is wrapped in a one-entry map because the manager's setRelevant takes
        // a map; singletonMap accepts a null relevancy, so a null Boolean is passed on unchanged.
        final Map setting = Collections.singletonMap(orderId, relevancy);
        getRelevantPriorManager().setRelevant(setting);
    }

    public boolean isRelevant(final WorklistOrder worklistOrder) {
        final OrderId orderId = WorklistOrderUtils.extractOrderId(worklistOrder);
        return getRelevantPriorManager().isRelevant(orderId);
    }

    public boolean isActiveOrder(final OrderId orderId) {
        // A null id is never the active order; otherwise it matches by equals against the id given
        // at construction.
        if (orderId == null) {
            return false;
        }
        return orderId.equals(mActiveOrderId);
    }

    public boolean isLinkedOrder(final OrderId orderId) {
        // Null ids are answered false here, so the predicate is only ever asked about non-null
        // ids.
        if (orderId == null) {
            return false;
        }
        return mLinkedOrderPredicate.isLinkedOrder(orderId);
    }

    public RelevantPriorManager getRelevantPriorManager() {
        return mRelevantPriorManagerProvider.getRelevantPriorManager(mActiveOrderId);
    }

    public List getAllWorklistOrders() {
        return mRows;
    }
}
