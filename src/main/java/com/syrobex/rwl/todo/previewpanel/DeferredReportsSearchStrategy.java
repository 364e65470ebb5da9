/*
 * Runs prior-order searches without reports, and fetches a single order with its reports only when
 * its accession is requested. searchForAccessionNumber answers from mOrderCache when it can.
 * Otherwise it records the caller's controller in mTaskControllerMap. Only the first request for
 * an accession starts a background query, and later requests wait on the same query. When the
 * query succeeds, the order is cached and every waiting controller gets it. On failure, every
 * waiting controller gets the exception. reset cancels outstanding queries and controllers and
 * clears all three collections.
 */
package com.syrobex.rwl.todo.previewpanel;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher;
import com.syrobex.rwl.todo.engine.PriorOrdersSearcher.FetchReports;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DeferredReportsSearchStrategy implements SearchStrategy {

    private PriorOrdersSearcher mPriorOrdersSearcher;

    /**
     * Holds accession number to waiting controllers. A key is present only while a fetch for that
     * accession is in flight, because success and failure both remove it.
     */
    private final Multimap mTaskControllerMap = HashMultimap.create();
    private final WorklistDataService mDataService;
    private final Map mOrderCache = Maps.newHashMap();

    /**
     * Holds one TaskController for each fetch started. Entries are removed only in reset.
     */
    private final List mOutstandingFetchTasks = Lists.newArrayList();

    public DeferredReportsSearchStrategy(WorklistDataService inDataService) {
        mDataService = inDataService;
        mPriorOrdersSearcher = new PriorOrdersSearcher(inDataService, PriorOrdersSearcher.FetchReports.WITHOUT_REPORTS);
    }

    @Override
    public void searchForPriorOrders(String inAccessionNumber, boolean inDeepScan, CompositeCallListener inCallListener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mPriorOrdersSearcher.searchForPriorOrders(inAccessionNumber, inDeepScan, inCallListener);
    }

    @Override
    public TaskController searchForAccessionNumber(String inAccessionNumber, CallListener inCallListener) {
        // Uses a no-op hook, so the background query runs with nothing before it.
        return searchForAccessionNumberInternal(inAccessionNumber, inCallListener, noop());
    }

    /**
     * inTestHook runs on the query's thread just before the data service call, so a caller can
     * hold back or sequence the fetch.
     */
    public TaskController searchForAccessionNumberInternal(String inAccessionNumber, CallListener inCallListener, Runnable inTestHook) {
        EventQueueUtilities.ensureEventDispatcherThread();
        Preconditions.checkArgument(!StringCheck.isStringBlank(inAccessionNumber));
        Preconditions.checkNotNull(inCallListener);
        Preconditions.checkNotNull(inTestHook);

        BasicTaskController controller = new BasicTaskController(Cancellable.NULL_INSTANCE, inCallListener, Invoker.EVENT_THREAD_INVOKER);
        // On a cache hit, the controller completes at once and no map entry is created.
        if (mOrderCache.containsKey(inAccessionNumber)) {
            controller.setResult(mOrderCache.get(inAccessionNumber));
            return controller;
        }

        // This check must come before the put, because afterwards containsKey would always be true
        // and no fetch would start. Example: a first call for "A" finds no key, stores its
        // controller and starts a fetch. A second call for "A" before completion finds the key,
        // stores its controller and returns. Both controllers then get the same order.
        boolean taskAlreadyOutstandingForAccession = mTaskControllerMap.containsKey(inAccessionNumber);

        mTaskControllerMap.put(inAccessionNumber, controller);
        if (taskAlreadyOutstandingForAccession) {
            return controller;
        }

        mOutstandingFetchTasks.add(asynchronouslyFetchWorklistOrder(inAccessionNumber, inTestHook));
        return controller;
    }

    @Override
    public void reset() {
        EventQueueUtilities.ensureEventDispatcherThread();
        mPriorOrdersSearcher.stopCurrentSearch();
        // Cancels the background queries first, then every waiting controller, and only then
        // clears the collections.
        for (Cancellable task : (List<Cancellable>) mOutstandingFetchTasks) {
            task.cancel();
        }
        for (BasicTaskController taskController : (Collection<BasicTaskController>) mTaskControllerMap.values()) {
            taskController.cancel();
        }
        mOutstandingFetchTasks.clear();
        mTaskControllerMap.clear();
        mOrderCache.clear();
    }

    @Override
    public boolean isCached(String inAccessionNumber) {
        EventQueueUtilities.ensureEventDispatcherThread();
        return mOrderCache.containsKey(inAccessionNumber);
    }

    public Map getOrderMap() {
        return Maps.newHashMap(mOrderCache);
    }

    public Multimap getTaskControllerMap() {
        return HashMultimap.create(mTaskControllerMap);
    }

    private TaskController asynchronouslyFetchWorklistOrder(final String inAccessionNumber, final Runnable inTestHook) {
        // The result and exception callbacks are delivered through Invoker.EVENT_THREAD_INVOKER.
        // The maps are therefore changed on the event dispatch thread, as handelAsynchronousResult
        // checks.
        return CallableUtilities.execute(new Callable() {
            @Override
            public WorklistOrder call() {
                inTestHook.run();
                return WorklistDataServiceUtils.queryWorklistOrderWithReports(mDataService, inAccessionNumber);
            }
        }, new CallAdapter() {
            public void handleSuccess(WorklistOrder inResult) {
                handelAsynchronousResult(inAccessionNumber, inResult);
            }

            @Override
            public void handleSuccess(Object inResult) {
                handleSuccess((WorklistOrder) inResult);
            }

            @Override
            public void handleException(Exception inException) {
                // removeAll returns the waiting controllers and drops the key. Nothing is cached
                // on failure, so a later request for the same accession starts a new fetch.
                for (BasicTaskController controller : (Collection<BasicTaskController>) mTaskControllerMap.removeAll(inAccessionNumber)) {
                    controller.setException(inException);
                }
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * The order is cached first, so a controller's listener that asks isCached or
     * searchForAccessionNumber during setResult gets it from the cache. Keys are removed only
     * after the loop, because get returns a live view that must not change while it is being
     * iterated.
     */
    private void handelAsynchronousResult(String inAccessionNumber, WorklistOrder inOrder) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mOrderCache.put(inAccessionNumber, inOrder);
        for (BasicTaskController controller : (Collection<BasicTaskController>) mTaskControllerMap.get(inAccessionNumber)) {
            controller.setResult(inOrder);
        }
        mTaskControllerMap.removeAll(inAccessionNumber);
    }

    /**
     * Used as the default hook by searchForAccessionNumber.
     */
    public static Runnable noop() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

}
