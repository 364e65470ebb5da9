/*
 * Runs worklist queries built from the current match expression and passes the outcome to
 * registered listeners. buildCallable takes the builder's query at creation time and wraps a call
 * to search. search asks the WorklistItemProvider for matches, logs the query and how long it
 * took, and pairs the result with the query that produced it. Listeners are held only through weak
 * references in one shared list, and each notification pass drops entries whose listener has been
 * collected. Adding and removing listeners asserts the event dispatch thread; the notify methods
 * make no such check.
 */
package com.syrobex.lib.desktoputilities.engine;

import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.filtering.MatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.searching.AbstractPeriodicSearcher;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class PeriodicWorklistItemSearcher extends AbstractPeriodicSearcher {

    /**
     * Holds WeakReference wrappers rather than the listeners, so registering a listener does not
     * keep it alive. A listener added twice gets two entries and is notified twice.
     */
    private final List mListeners = new ArrayList();
    private final WorklistItemProvider mWorklistItemProvider;
    /**
     * Starts as the empty builder, so buildCallable has a builder before setMatchExpressionBuilder
     * is first called. This field is guarded by the object's monitor together with
     * getMatchExpressionBuilder.
     */
    private MatchExpressionBuilder mMatchExpressionBuilder = MatchExpressionBuilder.EMPTY_MATCH_BUILDER;

    private final String mParentPanelName;

    public PeriodicWorklistItemSearcher(int searchPeriodInMilliseconds, WorklistItemProvider worklistItemProvider,
            String parentPanelName) {
        super(searchPeriodInMilliseconds);

        mWorklistItemProvider = worklistItemProvider;
        mParentPanelName = parentPanelName;
    }

    public synchronized void setMatchExpressionBuilder(MatchExpressionBuilder builder) {
        mMatchExpressionBuilder = builder;
        // Calls the inherited refreshInternal while still holding the lock, after the builder has
        // been replaced.
        refreshInternal();
    }

    /**
     * Synchronized so that whichever thread calls buildCallable sees a builder set from another
     * thread.
     */
    private synchronized MatchExpressionBuilder getMatchExpressionBuilder() {
        return mMatchExpressionBuilder;
    }

    public Callable buildCallable() {
        // The query is built once here, not inside call, so changing the builder later does not
        // alter a callable already handed out.
        final Match query = getMatchExpressionBuilder().buildMatch();

        return new Callable<WorklistItemSearchResult>() {
            public WorklistItemSearchResult call() throws ServiceException {
                return search(query);
            }
        };
    }

    /**
     * Blocking call: the provider's ServiceException propagates unchanged, and no listener is
     * notified here.
     */
    public WorklistItemSearchResult search(Match query) throws ServiceException {
        DebugManager.getDefault().printTrace(
                "Refreshing " + mParentPanelName + " worklist content with" + " the following query: "
                        + ComparableMatch.getStringEquivalent(query));

        long start = System.currentTimeMillis();
        MatchResult result = mWorklistItemProvider.query(query);
        DebugManager.getDefault().printTrace(
                ">> Querying for '" + mParentPanelName + "' worklist took: " + (System.currentTimeMillis() - start)
                        + " ms");

        // Keeps the query with its result so a consumer can tell which filter state the rows
        // answer.
        return new WorklistItemSearchResult(result, query);
    }

    public void addWorklistSearchListener(WorklistSearchListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mListeners.add(new WeakReference(listener));
    }

    public void removeListener(WorklistSearchListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Removes every entry that is identical to listener, so duplicates all go, and prunes
        // cleared references in the same pass. An unknown listener is silently ignored.
        for (Iterator iter = mListeners.iterator(); iter.hasNext();) {
            WeakReference element = (WeakReference) iter.next();
            WorklistSearchListener reference = (WorklistSearchListener) element.get();
            if (reference == null) {
                iter.remove();
            } else if (listener == reference) {
                iter.remove();
            }
        }
    }

    public void handleSearchResults(WorklistItemSearchResult searchResults) {
        // Listeners are called in registration order, and cleared references are removed during
        // delivery.
        for (Iterator iter = mListeners.iterator(); iter.hasNext();) {
            WeakReference element = (WeakReference) iter.next();
            WorklistSearchListener listener = (WorklistSearchListener) element.get();
            if (listener == null) {
                iter.remove();
            } else {
                listener.handleSearchResults(searchResults);
            }
        }
    }

    public void handleSearchFailure(Exception searchFailureException) {
        for (Iterator iter = mListeners.iterator(); iter.hasNext();) {
            WeakReference element = (WeakReference) iter.next();
            WorklistSearchListener listener = (WorklistSearchListener) element.get();
            if (listener == null) {
                iter.remove();
            } else {
                listener.handleSearchFailure(searchFailureException);
            }
        }
    }

    public void searchStarted() {
        for (Iterator iter = mListeners.iterator(); iter.hasNext();) {
            WeakReference element = (WeakReference) iter.next();
            WorklistSearchListener listener = (WorklistSearchListener) element.get();
            if (listener == null) {
                iter.remove();
            } else {
                listener.searchStarted();
            }
        }
    }

    /**
     * Casts and delegates to the typed overload. An object that is not a WorklistItemSearchResult
     * causes ClassCastException, while null is passed through to the listeners as null.
     */
    public void handleSearchResults(Object result) {
        handleSearchResults((WorklistItemSearchResult) result);
    }

}
