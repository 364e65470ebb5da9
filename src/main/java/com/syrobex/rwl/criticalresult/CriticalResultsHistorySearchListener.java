/*
 * Reacts to each finished worklist search by fetching critical results for the returned orders,
 * storing them in the CriticalResultProvider and refreshing the to-do table. The accession numbers
 * are sent in one request through a freshly built service wrapper inside
 * CallableUtilities.execute, with callbacks dispatched through EVENT_THREAD_INVOKER. A
 * ServiceException is logged and turns into an empty result; any other exception reaches
 * handleException, which also stores an empty list. handleFinally then refreshes the table.
 */
package com.syrobex.rwl.criticalresult;

import TimeUtilities.StopWatch;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.engine.WorklistSearchListener;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.todo.table.TodoTableInterface;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CriticalResultsHistorySearchListener implements WorklistSearchListener  {
    private final SessionInfoProvider mSessionInfoProvider;
    private final CriticalResultProvider mCriticalResultProvider;
    private final TodoTableInterface mTodoTable;

    public CriticalResultsHistorySearchListener(SessionInfoProvider sessionInfoProvider, CriticalResultProvider criticalResultProvider, TodoTableInterface dictatedTable) {
        mSessionInfoProvider = sessionInfoProvider;
        mCriticalResultProvider = criticalResultProvider;
        mTodoTable = dictatedTable;
    }

    @Override
    public void searchStarted() {
        // do nothing
    }

    @Override
    public void handleSearchResults(final WorklistItemSearchResult worklistOrderSearchResult) {
        // A new wrapper per search so the current base URL, username and session id tracker are
        // read each time.
        final CriticalResultServiceWrapper service = createServiceWrapper();

        CallableUtilities.execute(new Callable<List<ResultCommunication>>() {
            @Override
            public List<ResultCommunication> call() throws Exception {
                return fetchCriticalResults(worklistOrderSearchResult, service);
            }
        },
        createHandlerOfFetchedCriticalResults(),
        Invoker.EVENT_THREAD_INVOKER);
    }

    @Override
    public void handleSearchFailure(Exception ex) {
        // Only logs: the provider and the table are left as they were, so results from the
        // previous search remain.
        DebugUtilities.printTrace("Aborting search for critical results due to failed search for orders.");
    }

    private List<ResultCommunication> fetchCriticalResults(WorklistItemSearchResult orderSearchResult, CriticalResultServiceWrapper service) throws Exception {
        List<ResultCommunication> fetchedCriticalResults = new ArrayList<>();
        // Assumes the match result is a WorklistQueryResult; any other type makes this cast throw
        // ClassCastException out of call().
        List<WorklistOrder> dictatedOrders =
                ((WorklistQueryResult) orderSearchResult.getMatchResult().getResult()).getOrders();

        StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
        stopWatch.start();

        // One entry per order, in order, with duplicates kept; three orders give a three-element
        // list.
        List<String> accessionNumbers = new ArrayList<>(dictatedOrders.size());
        for (WorklistOrder dictatedOrder : dictatedOrders) {
            accessionNumbers.add(dictatedOrder.getAccessionNumber());
        }

        // Only ServiceException is caught here; the empty list created above is then returned, and
        // the trace below reports 0 results.
        try {
            fetchedCriticalResults = service.getCriticalResultsByAccNums(accessionNumbers);
        } catch (ServiceException ex) {
            DebugUtilities.printException("There was a problem fetching critical results from the PACS.", ex);
        }

        stopWatch.stop();
        DebugUtilities.printTrace(">> Found " + fetchedCriticalResults.size() + " critical result(s) "
                + "for the orders in the Dictated tab (in " + stopWatch.getElapsedTimeUiString() + "). ");

        return fetchedCriticalResults;
    }

    /**
     * Callbacks for the fetch: success replaces the provider's results, failure clears them,
     * cancel does nothing, and handleFinally refreshes the table.
     */
    private CallListener<List<ResultCommunication>> createHandlerOfFetchedCriticalResults() {
        return new CallListener<List<ResultCommunication>>() {
            @Override
            public void handleSuccess(List<ResultCommunication> fetchedCriticalResults) {
                mCriticalResultProvider.setResultCommunications(fetchedCriticalResults);
            }

            @Override
            public void handleException(Exception ex) {
                DebugUtilities.printException("There was a problem fetching the critical results for the orders in the Dictated tab. Resetting the local cache of critical results.", ex);
                // Storing an empty list clears results from an earlier search, so none of them
                // stay attached to the new orders.
                mCriticalResultProvider.setResultCommunications(new ArrayList<ResultCommunication>());
            }

            @Override
            public void handleCancel() {
                // do nothing
            }

            @Override
            public void handleFinally() {
                // Refreshes the table in handleFinally, so the new or cleared critical-result data
                // is redrawn.
                mTodoTable.refreshTable();
            }
        };
    }

    private CriticalResultServiceWrapper createServiceWrapper() {
        return new CriticalResultServiceWrapper(mSessionInfoProvider.getBaseUrl(),
                                                mSessionInfoProvider.getUsername(),
                                                mSessionInfoProvider.getSessionIdTracker());
    }
}
