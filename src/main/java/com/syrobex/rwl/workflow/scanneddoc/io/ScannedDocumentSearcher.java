/*
 * Queries the scanned documents attached to a workflow item's order on a background task and
 * passes the result to a listener. Only one query is active at a time: a new search cancels the
 * previous task and increments mQueryGeneration. Each listener keeps the generation in effect when
 * it was created, so a stale query's handleFinally can tell whether it still owns mTask. Searches
 * must start on the event dispatch thread, and results come back through the event-thread invoker.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.concurrent.Callable;

public class ScannedDocumentSearcher {

    private final ScannedDocumentService mScannedDocumentService;
    /**
     * Controller of the latest query, or null once that query has finished.
     */
    private TaskController mTask;
    /**
     * Counts searches started; a listener compares it with its own copy to see whether a newer
     * search has begun.
     */
    private int mQueryGeneration;


    public ScannedDocumentSearcher(final ScannedDocumentService scannedDocumentService) {
        mScannedDocumentService = scannedDocumentService;
    }

    public void searchForScannedDocuments(final WorkflowItemId wii,
            final ScannedDocumentSearcherListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();

        cancelCurrentTask();
        // Incremented before the listener is created, so the listener captures the new value, e.g.
        // 1 for the first search and 2 for the second.
        mQueryGeneration++;

        mTask = CallableUtilities.execute(
                createQueryTask(wii),
                createQueryTaskListener(wii, listener),
                Invoker.EVENT_THREAD_INVOKER);
    }

    public void cancelCurrentTask() {
        if (mTask != null) {
            mTask.cancel();
        }
    }

    private Callable createQueryTask(final WorkflowItemId wii) {
        return new Callable() {

            @Override
            public ScannedDocumentQueryResult call() throws Exception {
                DebugUtilities.printTrace("ScannedDoc: querying scanned documents for " + wii);
                // Queries service 1 by the item's patient id and accession number.
                return mScannedDocumentService.getScannedDocumentService1().queryByOrder(wii.getPatientId(), wii.getAccessionNumber());
            }
        };
    }

    private CallListener createQueryTaskListener(
            final WorkflowItemId wii, final ScannedDocumentSearcherListener callback) {
        return new CallListener<ScannedDocumentQueryResult>() {

            private boolean mCancelled = false;
            // Captured when the listener is created, e.g. the first search stays at 1 even after a
            // second search moves mQueryGeneration to 2.
            private final int mGeneration = mQueryGeneration;

            @Override
            public void handleSuccess(final ScannedDocumentQueryResult result) {
                DebugUtilities.printTrace("ScannedDoc: Found " + result.getScannedDocumentInfoList().size()
                        + " scanned documents for " + wii);

                // A cancelled query's results are logged above but not passed on.
                if (mCancelled) {
                    return;
                }

                // A partial result is still delivered; it only adds a warning with the service's
                // reason.
                if (result.isPartialResult()) {
                    printWarningAboutPartialResults(result.getPartialResultReason());
                }

                callback.handleScannedDocQueryResult(result);
            }

            @Override
            public void handleException(final Exception e) {
                // Exceptions are forwarded whether or not the query was cancelled.
                callback.handleException(e);
            }

            @Override
            public void handleCancel() {
                mCancelled = true;
            }

            @Override
            public void handleFinally() {
                // Clears mTask only if no newer query has replaced it.
                if (mGeneration == mQueryGeneration) {
                    mTask = null;
                }
            }

            private void printWarningAboutPartialResults(final String partialResultReason) {
                DebugUtilities.printWarning("ScannedDoc: partial results returned; some documents might be missing. Reason: "
                        + partialResultReason);
            }
        };
    }
}
