/*
 * Runs a patient search over a set of series searchers, then keeps its results fresh by re-running
 * the same match on a schedule, and reports progress and errors through a StatusDisplay. search()
 * cancels earlier work and starts a one-off search whose listener streams partial results to the
 * display. When that search finishes, the listener either asks for a login and repeats the search
 * after a session failure, or starts the periodic task. Each periodic run replaces the displayed
 * items with the combined result and stops all work on any source failure, while a ten-second
 * Swing timer rewrites the "last updated" status. cancel() stops the one-off or login call, the
 * periodic task and the timer together.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import com.syrobex.core.db.lib.DatabaseException;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.StatusMessage;
import GuiUtilities.Worker.PeriodicTask;

import ZentaLia.Client.FindClientException;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Timer;

public class PeriodicSearchController
{
    /**
     * Handle of the running one-off search, or of the login call after a session failure, so
     * cancel() can stop whichever is current. Only a search that finishes normally clears it.
     */
    private Cancellable searchHandle;
    /**
     * Swing timer that rewrites the last-updated status; each start replaces it and
     * stopUpdateTimer stops it.
     */
    private Timer refreshTimer;
    /**
     * Wall-clock millis of the last periodic trigger or successful periodic result; the timer
     * measures elapsed and remaining time from it.
     */
    private long lastUpdateTime;
    private final SearchLog searchLog;
    private final StatusDisplay statusSink;
    private final SearchSettings searchSettings;
    /**
     * Periodic re-run of the latest match, built by search() but started only when that search
     * ends without cancellation, session failure or restricted access.
     */
    private PeriodicSearchTask periodicTask;
    
    public PeriodicSearchController(final StatusDisplay statusSink, final SearchLog searchLog, final SearchSettings searchSettings) {
        this.statusSink = statusSink;
        this.searchLog = searchLog;
        this.searchSettings = searchSettings;
    }
    
    /**
     * Cancels any earlier search before starting, so only one search and one periodic task are
     * live at a time. With no searchers it cancels and reports that no source is selected instead
     * of searching.
     */
    public void search(final Match match, final CompoundSeriesSearcher compoundSeriesSearcher) {
        if (compoundSeriesSearcher.getSearchers().size() == 0) {
            this.cancel();
            this.statusSink.displayStatus(SearchUtilities.noSourceSelectedStatus);
            return;
        }
        final CompositeCallListener searchListener = this.createSearchListener(match, compoundSeriesSearcher);
        this.cancel();
        this.statusSink.displayStatus(SearchUtilities.searchingStatus);
        this.searchLog.searchStarted();
        // The task is built here for this match and these searchers, but only the listener's
        // handleFinally starts it.
        this.periodicTask = this.createPeriodicTask(match, compoundSeriesSearcher);
        // The one-off search passes true where the periodic callable passes false; its handle is
        // kept so a later cancel() can stop it.
        this.searchHandle = compoundSeriesSearcher.search(match, 1000, true, SearchScope.SEARCH_INTERNAL, searchListener);
    }
    
    /**
     * Per-search listener whose fields gather state across partial callbacks, so that
     * handleFinally can turn it into a single outcome.
     */
    private CompositeCallListener createSearchListener(final Match match, final CompoundSeriesSearcher compoundSeriesSearcher) {
        return new CompositeCallListener() {
            private boolean truncated = false;
            private boolean cancelled = false;
            private SeriesLocator failedLocator = null;
            private boolean restricted = false;
            private String failureReason = "";
            private int resultCount = 0;
            
            @Override
            public void handleCancel() {
                this.cancelled = true;
            }
            
            @Override
            public void handleFinally() {
                // searchFinished is logged on every finish, cancelled or not. The checks then run
                // in order: cancellation ends silently, a session failure goes to the login retry,
                // restricted access shows its status, and only after that is periodic work started
                // and a final status shown.
                PeriodicSearchController.this.searchLog.searchFinished();
                if (this.cancelled) {
                    return;
                }
                if (this.failedLocator != null) {
                    PeriodicSearchController.this.retryWithLogin(this.failedLocator, match, compoundSeriesSearcher, this.failureReason);
                    return;
                }
                if (this.restricted) {
                    PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.restrictedAccessStatus);
                    return;
                }
                // Clearing the handle before periodic work starts means a later cancel() stops
                // only the periodic task and the timer.
                PeriodicSearchController.this.searchHandle = null;
                // Passing false starts the freshly built task, which has no PeriodicTask yet,
                // without forcing a restart of one that is already running.
                PeriodicSearchController.this.triggerPeriodicSearch(false);
                // Truncation outranks the other outcomes: a truncated search shows the truncated
                // status whatever its count. Three sources that return no items give the
                // no-results status.
                if (this.truncated) {
                    PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.truncatedStatus);
                }
                else if (this.resultCount == 0) {
                    PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.noResultsStatus);
                }
                else {
                    PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.searchDoneStatus);
                }
            }
            
            @Override
            public void handlePartialSuccess(final Object result, final Object source) {
                // Each partial result comes from one source, identified by the ViewerKey passed as
                // source. Its items are added to the display as they arrive and counted toward the
                // final status.
                final ListResult listResult = (ListResult)result;
                final SeriesLocator imageSet = ((ViewerKey)source).getImageSet();
                final List items = listResult.getItems();
                this.resultCount += items.size();
                PeriodicSearchController.this.statusSink.displayItems(items, Collections.singletonList(imageSet));
                // The truncated flag makes the error appear at most once per search, however many
                // sources report.
                if (listResult.isComplete() && !this.truncated) {
                    this.truncated = true;
                    Log.trace("Search results from " + imageSet.getDescription() + " were truncated.");
                    PeriodicSearchController.this.statusSink.displayError("Your search resulted in too many studies. Please narrow your search by further defining your criteria.");
                }
            }
            
            @Override
            public void handlePartialException(final Exception t, final Object o) {
                // Session failures only record the source and reason here. With several such
                // sources the last one wins, and the login retry waits for handleFinally after all
                // sources have reported.
                if (SearchUtilities.isSessionExpired(t)) {
                    final SeriesLocator imageSet = ((ViewerKey)o).getImageSet();
                    Log.trace("Session expired on " + imageSet.getDescription() + " while searching.");
                    this.failedLocator = imageSet;
                    this.failureReason = "Your session has expired";
                }
                else if (SearchUtilities.isBadSessionId(t)) {
                    final SeriesLocator imageSet2 = ((ViewerKey)o).getImageSet();
                    Log.trace("Bad session id on " + imageSet2.getDescription() + " while searching.");
                    this.failedLocator = imageSet2;
                    this.failureReason = "Invalid session";
                }
                else if (SearchUtilities.isRestrictedAccess(t) && !searchSettings.isRestrictedAccessReported()) {
                    this.restricted = true;
                }
                else {
                    Log.exception("Error occurred while searching: " + ((ViewerKey)o).getImageSet().getDescription(), t);
                    // The hint appended to the message depends on the exception type. Other types
                    // get an empty hint, so the message ends in ". ".
                    String s = "";
                    if (t instanceof DatabaseException) {
                        s = "Is DICOM service running?";
                    }
                    else if (t instanceof SearchException) {
                        s = t.getMessage();
                    }
                    else if (t instanceof FindClientException) {
                        s = getConnectionHelpText();
                    }
                    PeriodicSearchController.this.statusSink.displayMessage("Error occurred while searching: " + ((ViewerKey)o).getImageSet().getName() + ". " + s);
                }
            }
        };
    }
    
    private static String getConnectionHelpText() {
        final StringBuilder sb = new StringBuilder(" Make sure that: ");
        sb.append("\n - Your workstation AE title has the necessary configuration options to access the DICOM entity.");
        sb.append("\n - The DICOM entity is properly configured with correct information.");
        sb.append("\n - The DICOM entity is running properly.");
        return sb.toString();
    }
    
    /**
     * Warns first, then asks the user to log in. Declining leaves the warning shown and starts no
     * periodic work, because handleFinally returned before triggering it.
     */
    private void retryWithLogin(final SeriesLocator set, final Match match, final CompoundSeriesSearcher searcher, final String reason) {
        final String description = set.getDescription();
        final String warning = reason + " on \"" + description + "\": unable to search from this source.";
        final String loginTitle = "Login required to continue searching on " + set.getDescription();
        this.showWarning(warning);
        if (!this.statusSink.confirm(loginTitle, warning)) {
            return;
        }
        // The login call replaces searchHandle so that cancel() can stop it; its callback runs
        // through the event-thread invoker.
        this.searchHandle = CallableUtilities.execute(this.createLoginCallable(set), new CallAdapter() {
            @Override
            public void handleSuccess(final Object loggedIn) {
                // A false result shows the warning again and stops. True cancels leftover work and
                // repeats the same search from scratch, which builds a new listener and a new
                // periodic task.
                if (!(Boolean)loggedIn) {
                    PeriodicSearchController.this.showWarning(warning);
                    return;
                }
                Log.trace("Login successful, session has been renewed, performing same search again...");
                PeriodicSearchController.this.cancel();
                PeriodicSearchController.this.search(match, searcher);
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }
    
    private void showWarning(final String message) {
        this.statusSink.displayStatus(new StatusMessage(message, "/Viewer/Gui/Icons/warning.png", SearchUtilities.iconSize));
    }
    
    private Callable createLoginCallable(final SeriesLocator set) {
        return new SearchCallable(this, set);
    }
    
    /**
     * Each part is null-checked, so this can run before any search. searchHandle itself is not
     * cleared here.
     */
    public void cancel() {
        if (this.searchHandle != null) {
            this.searchHandle.cancel();
        }
        this.stopPeriodicSearch();
    }
    
    private void stopPeriodicSearch() {
        if (this.periodicTask != null) {
            this.periodicTask.cancel();
        }
        this.stopUpdateTimer();
    }
    
    /**
     * b asks for an immediate run: refreshNow passes true to restart the task now, and the end of
     * a normal search passes false. Nothing happens while periodic search is off in the settings
     * or before any search has built a task.
     */
    private void triggerPeriodicSearch(final boolean b) {
        if (!this.searchSettings.isPeriodicSearchEnabled() || this.periodicTask == null) {
            return;
        }
        this.statusSink.displayStatus(SearchUtilities.searchingStatus);
        // The timer restarts with lastUpdateTime set to now, so the countdown begins at this
        // trigger.
        this.startUpdateTimer();
        this.periodicTask.start(b);
    }
    
    private PeriodicSearchTask createPeriodicTask(final Match match, final CompoundSeriesSearcher compoundSeriesSearcher) {
        final CallListener periodicListener = this.createPeriodicListener();
        final AsynchronousCallable periodicCallable = this.createPeriodicCallable(match, compoundSeriesSearcher);
        return new PeriodicSearchTask(periodicListener, periodicCallable);
    }
    
    private void startUpdateTimer() {
        this.lastUpdateTime = System.currentTimeMillis();
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // The sum is negative once more than one search period has passed since
                // lastUpdateTime, so the next result is overdue and "searching" is shown instead
                // of a countdown. With a 300000 ms period and the last update 120000 ms ago, the
                // sum is 180000 and the countdown text is shown.
                if (PeriodicSearchController.this.searchSettings.getSearchPeriod() - System.currentTimeMillis() + PeriodicSearchController.this.lastUpdateTime < 0L) {
                    PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.searchingStatus);
                    return;
                }
                PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.lastSearchTimeStatus(describeLastUpdate(PeriodicSearchController.this.lastUpdateTime, PeriodicSearchController.this.lastUpdateTime + PeriodicSearchController.this.searchSettings.getSearchPeriod())));
            }
        };
        // Any earlier timer is stopped first so only one fires. The new timer ticks every 10000
        // ms, so the text can lag the clock by up to ten seconds.
        this.stopUpdateTimer();
        (this.refreshTimer = new Timer(10000, actionListener)).start();
    }
    
    /**
     * lastUpdate is the last update time and nextUpdate the time the next update is due.
     */
    private static String describeLastUpdate(final long lastUpdate, final long nextUpdate) {
        // Each part rounds down to whole minutes. A last update 150000 ms ago with a 300000 ms
        // period gives "Last updated 2 minutes ago. Next update in 2 minutes."
        return "Last updated " + describeElapsed(System.currentTimeMillis() - lastUpdate) + " ago. Next update in " + describeElapsed(nextUpdate - System.currentTimeMillis()) + ".";
    }
    
    private static String describeElapsed(final long millis) {
        // Integer division rounds down, so 119999 ms is 1 minute, and anything under 60000 ms,
        // negative values included, gives "less than a minute". Exactly 60 minutes still reads "60
        // minutes"; only 61 or more becomes "more than an hour".
        final long minutes = millis / 60000L;
        if (minutes < 1L) {
            return "less than a minute";
        }
        if (minutes > 60L) {
            return "more than an hour";
        }
        if (minutes == 1L) {
            return "1 minute";
        }
        return minutes + " minutes";
    }
    
    private void stopUpdateTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.stop();
        }
    }
    
    /**
     * Cancels a running periodic task and starts a new one at once. It does nothing if periodic
     * search is off or no search has been made.
     */
    public void refreshNow() {
        this.triggerPeriodicSearch(true);
    }
    
    /**
     * Each run repeats the original match over all searchers. handleSuccess reads the accumulated
     * result as a map from each source's ViewerKey to either its ListResult or an
     * ExecutionException.
     */
    private AsynchronousCallable createPeriodicCallable(final Match match, final CompoundSeriesSearcher compoundSeriesSearcher) {
        return new AsynchronousCallable() {
            @Override
            public TaskController call(final CallListener callListener) {
                Log.trace("Performing a global periodic search");
                return compoundSeriesSearcher.search(match, 1000, false, SearchScope.SEARCH_INTERNAL, new AccumulatingCallListener(callListener));
            }
        };
    }
    
    private CallListener createPeriodicListener() {
        return new CallAdapter() {
            @Override
            public void handleSuccess(final Object o) {
                // A successful run restarts the timer's countdown even when some sources failed.
                PeriodicSearchController.this.lastUpdateTime = System.currentTimeMillis();
                final List list = new ArrayList();
                final Map map = (Map)o;
                // Collects the sources whose periodic search failed
                class FailureCollector {
                    /**
                     * Keyed by source locator, so a source recorded twice keeps only its last
                     * error.
                     */
                    private Map errors = new HashMap();
                    
                    public void record(final Throwable t, final SeriesLocator set) {
                        this.errors.put(set, t);
                    }
                    
                    public boolean hasFailures() {
                        return this.errors.size() != 0;
                    }
                    
                    public String describeFailures() {
                        // A single failure gets a message naming the source and the kind of error;
                        // two or more get only the count.
                        if (this.errors.size() == 1) {
                            final Map.Entry entry = (Map.Entry)this.errors.entrySet().iterator().next();
                            final String name = ((SeriesLocator)entry.getKey()).getName();
                            final Throwable t = (Throwable)entry.getValue();
                            if (SearchUtilities.isSessionExpired(t)) {
                                return "Your session has expired on \"" + name + "\": unable to perform a periodic search from this source.";
                            }
                            if (SearchUtilities.isBadSessionId(t)) {
                                return "Invalid session on  \"" + name + "\": unable to perform a periodic search from this source.";
                            }
                            if (t instanceof SearchException) {
                                return "Error performing periodic search on \"" + name + "\" data source (" + t.getMessage() + "). Search results are incomplete.";
                            }
                            return "Error performing periodic search on \"" + name + "\" data source. Search results are incomplete.";
                        }
                        else {
                            return "Error performing periodic search on " + this.errors.size() + " data sources. Search results are incomplete.";
                        }
                    }
                }
                final FailureCollector failures = new FailureCollector();
                for (final ViewerKey viewerKey : (Set<ViewerKey>)map.keySet()) {
                    final SeriesLocator imageSet = viewerKey.getImageSet();
                    final Object value = map.get(viewerKey);
                    // Failed sources add no items. The others are merged into one list that
                    // replaces the displayed items.
                    if (value instanceof ExecutionException) {
                        final Throwable cause = ((ExecutionException)value).getCause();
                        if (SearchUtilities.isSessionExpired(cause)) {
                            Log.warning("Periodic search on \"" + imageSet.getDescription() + "\" produced no result since the session expired.");
                        }
                        else if (SearchUtilities.isBadSessionId(cause)) {
                            Log.warning("Periodic search on \"" + imageSet.getDescription() + "\" produced no result since an invalid session was used.");
                        }
                        else {
                            Log.exception("Series searcher \"" + imageSet.getDescription() + "\" threw an exception during periodic searching.", (Throwable)value);
                        }
                        // The cause is recorded rather than the wrapping ExecutionException, so
                        // describeFailures can test it for session errors.
                        failures.record(cause, imageSet);
                    }
                    else {
                        list.addAll(((ListResult)value).getItems());
                    }
                }
                // The source list covers every searched source, failed or not, as the map keys run
                // through UNWRAPPING_TRANSFORMER.
                final List collect = CollectionUtilities.collect(map.keySet(), CompoundSeriesSearcher.UNWRAPPING_TRANSFORMER);
                Log.trace("Done global periodic search.");
                PeriodicSearchController.this.statusSink.displayItems(list, collect);
                // Any failed source stops the periodic task and the timer until search() or
                // refreshNow() starts them again.
                if (failures.hasFailures()) {
                    PeriodicSearchController.this.cancel();
                    PeriodicSearchController.this.statusSink.displayStatus(SearchUtilities.warningStatus(failures.describeFailures()));
                }
            }
            
            @Override
            public void handleException(final Exception ex) {
            }
        };
    }
    
    /**
     * Holds at most one PeriodicTask at a time, built from the same callable and listener at each
     * start.
     */
    private class PeriodicSearchTask
    {
        private PeriodicTask task;
        private final CallListener listener;
        private final AsynchronousCallable callable;
        
        PeriodicSearchTask(final CallListener listener, final AsynchronousCallable callable) {
            this.listener = listener;
            this.callable = callable;
        }
        
        public void start(final boolean b) {
            // Does nothing while a task is running, unless an immediate run is requested, which
            // replaces the running task.
            if (this.task != null) {
                if (!b) {
                    return;
                }
                this.task.cancel();
            }
            // The search period is read at each start, so a changed setting takes effect from the
            // next start.
            this.task = new PeriodicTask(this.callable, this.listener, PeriodicSearchController.this.searchSettings.getSearchPeriod());
            this.task.start(b);
        }
        
        public void cancel() {
            if (this.task == null) {
                return;
            }
            // Clearing task lets the next start build a fresh PeriodicTask even when it is called
            // with false.
            this.task.cancel();
            this.task = null;
        }
    }
}
