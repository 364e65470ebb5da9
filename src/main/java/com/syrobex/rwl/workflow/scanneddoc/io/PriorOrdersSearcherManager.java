/*
 * Finds the prior orders for a workflow item's patient and splits them into the item's own order
 * and the other orders. searchForMpiPriors stops any search already running for the same item and
 * starts a new searcher from the factory. It keeps that searcher in mSearcherMap until the
 * listener's handleFinally. The listener gathers orders from partial results and, once the search
 * ends, reports a cancellation, an error, or the found orders. proccessQueryResults uses the
 * accession number to pick the main order out of that set.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import DataModels.SearchFramework.MatchResult;

import DataStructures.CollectionUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.todo.engine.PriorOrderSearcherFactory;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher.PriorOrdersSearcherContext;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.Map;
import java.util.Set;

public class PriorOrdersSearcherManager {

    private final PriorOrderSearcherFactory mPriorOrderSearcherFactory;
    /**
     * Raw map from WorkflowItemId to the PriorOrdersSearcher that is currently searching for that
     * item.
     */
    private final Map mSearcherMap;

    public PriorOrdersSearcherManager(final PriorOrderSearcherFactory priorOrderSearcherFactory) {
        mPriorOrderSearcherFactory = priorOrderSearcherFactory;
        mSearcherMap = Maps.newHashMap();
    }

    public void searchForMpiPriors(final WorkflowItemId workflowItemId,
            final PriorOrdersSearcherManagerPriorOrderSearcherCallback callback) {
        // Only one search per workflow item: a search already running for this id is stopped
        // before its map entry is replaced.
        stopSearching(workflowItemId);

        final PriorOrdersSearcher searcherToUse = mPriorOrderSearcherFactory.build();
        mSearcherMap.put(workflowItemId, searcherToUse);

        // Passes the patient id, a true flag and the listener; results arrive through the
        // listener's partial and finally callbacks.
        searcherToUse.searchForPriorOrders(workflowItemId.getPatientId(),
                true,
                createPriorSearcherCallListener(workflowItemId, callback));
    }

    public void stopSearching(final WorkflowItemId workflowItemId) {
        final PriorOrdersSearcher searcher = (PriorOrdersSearcher) mSearcherMap.get(workflowItemId);
        if (searcher != null) {
            searcher.stopCurrentSearch();
        }
    }

    public void stopAllSearches() {
        // Stops every searcher but leaves the map alone; each entry is removed when its listener's
        // handleFinally runs.
        for (final Object element : mSearcherMap.values()) {
            final PriorOrdersSearcher priorOrdersSearcher = (PriorOrdersSearcher) element;
            priorOrdersSearcher.stopCurrentSearch();
        }
    }

    private CompositeCallListener createPriorSearcherCallListener(
            final WorkflowItemId wii, final PriorOrdersSearcherManagerPriorOrderSearcherCallback callback) {
        Preconditions.checkNotNull(wii);
        Preconditions.checkNotNull(callback);

        return new CompositeCallListener() {

            // Orders gathered from all partial results; being a set, an order reported in both
            // contexts is kept once.
            private final Set mOrders = Sets.newHashSet();

            private boolean mCancelled = false;
            private boolean mErrorOccured = false;

            public void handlePartialSuccess(final Object result, final PriorOrdersSearcher.PriorOrdersSearcherContext context) {
                // Only the candidate-patient and exact-patient contexts add orders; partial
                // results in any other context are ignored.
                if (context.equals(PriorOrdersSearcher.PriorOrdersSearcherContext.CANDIDATE_PATIENT_ORDERS_CONTEXT)
                        || context.equals(PriorOrdersSearcher.PriorOrdersSearcherContext.EXACT_PATIENT_ORDERS_CONTEXT)) {
                    final MatchResult matchResult = (MatchResult) result;
                    final WorklistQueryResult queryResult = (WorklistQueryResult) matchResult.getResult();
                    mOrders.addAll(queryResult.getOrders());
                }
            }

            public void handlePartialException(final Exception exception, final PriorOrdersSearcher.PriorOrdersSearcherContext context) {
                DebugUtilities.printException("ScannedDoc: error searching priors for patient " + wii.getPatientId(), exception);
                // One failed partial search marks the whole search as failed, even if other parts
                // returned orders.
                mErrorOccured = true;
            }

            @Override
            public void handleCancel() {
                mCancelled = true;
                DebugUtilities.printTrace("ScannedDoc: search for prior was cancelled.");
            }

            @Override
            public void handleFinally() {
                // The map entry is removed before any outcome is reported, so the finished
                // searcher is no longer reachable through stopSearching.
                mSearcherMap.remove(wii);

                // Cancellation wins over an error, and an error wins over results: only one of
                // these three outcomes reaches the callback.
                if (mCancelled) {
                    DebugUtilities.printTrace("ScannedDoc: search for prior was cancelled.");
                    return;
                }

                if (mErrorOccured) {
                    callback.errorOccured("Error retrieving priors for patient ID " + wii.getPatientId());
                    return;
                }

                // An immutable copy is passed so the result does not depend on the listener's set.
                proccessQueryResults(wii, ImmutableSet.copyOf(mOrders), callback);
            }

            // These Object overloads cast the context and forward to the typed methods above.
            @Override
            public void handlePartialException(final Exception exception, final Object context) {
                handlePartialException(exception, (PriorOrdersSearcher.PriorOrdersSearcherContext) context);
            }

            @Override
            public void handlePartialSuccess(final Object result, final Object context) {
                handlePartialSuccess(result, (PriorOrdersSearcher.PriorOrdersSearcherContext) context);
            }

        };
    }

    /**
     * Keys the orders by accession number, takes out the order whose accession matches the item,
     * and reports all remaining orders as priors. For example, orders A1, A2 and A3 with item
     * accession A2 give main order A2 and priors {A1, A3}. If no order carries the item's
     * accession, errorOccured is called instead.
     */
    public static void proccessQueryResults(
            final WorkflowItemId wii, final ImmutableSet patientOrders,
            final PriorOrdersSearcherManagerPriorOrderSearcherCallback callback) {
        final Map mapOrders = CollectionUtilities.createMap(
                patientOrders,
                WorklistOrderUtils.EXTRACT_ACCESSION_FROM_ORDER);

        if (!mapOrders.keySet().contains(wii.getAccessionNumber())) {
            DebugUtilities.printWarning("ScannedDoc: Main order " + wii + " does not have HL7 order info.");
            callback.errorOccured("HL7 info not available for accession number "
                    + wii.getAccessionNumber() + ", patient ID " + wii.getPatientId());
            return;
        }

        // Removing the main order from the map keeps it out of the priors built on the next line.
        final WorklistOrder worklistOrder = (WorklistOrder) mapOrders.remove(wii.getAccessionNumber());

        final Set priors = Sets.newHashSet(mapOrders.values());
        DebugUtilities.printTrace("ScannedDoc: found " + priors.size() + " priors for patientId [" + wii.getPatientId() + "]");
        callback.priorsFound(worklistOrder, priors);
    }

}
