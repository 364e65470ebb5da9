/*
 * Runs prior-order searches that include reports, and caches every order from accepted partial
 * results under its accession number. searchForPriorOrders wraps the caller's listener so that
 * orders are stored in mOrderMap before the caller is notified. searchForAccessionNumber never
 * queries anything. It answers only from that map, so the accession must already have arrived
 * through a prior-orders search. reset empties the cache and stops the running search. Every
 * public method except getOrderMap checks that it is called on the event dispatch thread.
 */
package com.syrobex.rwl.todo.previewpanel;

import DataModels.SearchFramework.MatchResult;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher.FetchReports;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher.PriorOrdersSearcherContext;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.List;
import java.util.Map;

public class DefaultSearchStrategy implements SearchStrategy {

    private final PriorOrdersSearcher mPriorOrdersSearcher;

    /**
     * Keys are accession numbers taken from each order with
     * WorklistOrderUtils.EXTRACT_ACCESSION_FROM_ORDER, and values are the WorklistOrder objects.
     */
    private final Map mOrderMap = Maps.newHashMap();

    public DefaultSearchStrategy(WorklistDataService inService) {
        mPriorOrdersSearcher = new PriorOrdersSearcher(inService, PriorOrdersSearcher.FetchReports.WITH_REPORTS);
    }

    @Override
    public void searchForPriorOrders(String inAccessionNumber, boolean inDeepScan, CompositeCallListener inCallListener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mPriorOrdersSearcher.searchForPriorOrders(inAccessionNumber, inDeepScan, wrapCompositeCallable(inCallListener));
    }

    @Override
    public TaskController searchForAccessionNumber(String inAccessionNumber, CallListener inCallListener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        Preconditions.checkArgument(!StringCheck.isStringBlank(inAccessionNumber));
        Preconditions.checkNotNull(inCallListener);

        // No fetch happens here. An accession not yet delivered by a prior-orders search makes
        // checkNotNull throw NullPointerException.
        WorklistOrder order = (WorklistOrder) mOrderMap.get(inAccessionNumber);
        Preconditions.checkNotNull(order);
        // Nothing runs in the background, so Cancellable.NULL_INSTANCE is used. The result is set
        // immediately, and the listener is notified through the event thread invoker.
        BasicTaskController controller = new BasicTaskController(Cancellable.NULL_INSTANCE, inCallListener, Invoker.EVENT_THREAD_INVOKER);
        controller.setResult(order);
        return controller;
    }

    @Override
    public void reset() {
        EventQueueUtilities.ensureEventDispatcherThread();
        mOrderMap.clear();
        mPriorOrdersSearcher.stopCurrentSearch();
    }

    @Override
    public boolean isCached(String inAccessionNumber) {
        EventQueueUtilities.ensureEventDispatcherThread();
        return mOrderMap.containsKey(inAccessionNumber);
    }

    public Map getOrderMap() {
        // Returns a shallow copy, so callers cannot change the cache through it.
        return Maps.newHashMap(mOrderMap);
    }

    private CompositeCallListener wrapCompositeCallable(CompositeCallListener inCompositeCallListener) {
        return new CompositeCallListenerWrapper(inCompositeCallListener) {
            // Orders are cached before the call is passed on to super. A listener that reacts to
            // this partial result can therefore already find those orders through isCached or
            // searchForAccessionNumber.
            public void handlePartialSuccess(Object inPartialSuccess, PriorOrdersSearcher.PriorOrdersSearcherContext inContext) {
                if (!shouldIgnoreContext(inContext)) {
                    MatchResult partialSuccess = (MatchResult) inPartialSuccess;
                    addToMap(mOrderMap, ((WorklistQueryResult) partialSuccess.getResult()).getOrders());
                }
                super.handlePartialSuccess(inPartialSuccess, inContext);
            }

            @Override
            public void handlePartialSuccess(Object inPartialSuccess, Object inContext) {
                // Routes the untyped callback to the typed overload. A context of any other type
                // throws ClassCastException at this cast.
                handlePartialSuccess(inPartialSuccess, (PriorOrdersSearcher.PriorOrdersSearcherContext) inContext);
            }
        };
    }

    // results from the global and MPI candidate patient searches are not cached
    private static boolean shouldIgnoreContext(PriorOrdersSearcher.PriorOrdersSearcherContext inContext) {
        // A null context throws NullPointerException, because equals is called on the argument.
        return inContext.equals(PriorOrdersSearcher.PriorOrdersSearcherContext.GLOBAL_CONTEXT) ||
               inContext.equals(PriorOrdersSearcher.PriorOrdersSearcherContext.MPI_CANDIDATE_PATIENT_CONTEXT);
    }

    private static void addToMap(Map inMap, List<WorklistOrder> inList) {
        // putAll overwrites an existing entry with the same accession, so a later partial result
        // replaces an earlier one.
        inMap.putAll(CollectionUtilities.createMap(inList, WorklistOrderUtils.EXTRACT_ACCESSION_FROM_ORDER));
    }
}
