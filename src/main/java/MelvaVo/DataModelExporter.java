/*
 * Exports a list of DataModels that must be all series or all studies, driving a chain of
 * asynchronous tasks through one TaskControllerHelper whose outcome reaches the caller's result
 * listener. Study models first go through MatchFactory.locate to obtain series models, and both
 * kinds then enter locateSeries, which matches, filters by modality, registers sessions in the
 * series collector and starts a location task. Location results go to resolveArchiveSeries, which
 * either starts the local export or retrieves archive-held series and loops back into itself with
 * the retrieval results. The local export result feeds runExport, which runs the archive service's
 * callable and sets the final result. Every failure is appended to the shared errors list and
 * reported as a CompoundExportException holding all errors so far.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeAsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Exports the given series or study DataModels, retrieving series from the archive where needed.
 */
public class DataModelExporter implements Cancellable {

    /**
     * Supplies the SeriesSet used by resolveSeriesSessions and is handed to LocalExportTask.
     */
    private ProtocolRepository searchContext;

    /**
     * Holds the sessions added by resolveSeriesSessions and the locations stored in
     * resolveArchiveSeries; the result listener wrapper clears it once the export finishes.
     */
    private SeriesCollector seriesCollector;

    /**
     * Wraps the caller's meter; steps are taken in order with weights 0.05 (locate), 0.85 (local
     * export) and 0.1 (write).
     */
    private final MultiStepProgressMeter progressMeter;

    private final TaskControllerHelper taskHelper;

    /**
     * Volatile so that a write from cancel() is visible to whichever thread runs the task
     * callbacks; it is read only in locateSeries.
     */
    private volatile boolean cancelled;

    /**
     * Accumulates every error passed to recordError and is never cleared, so each
     * CompoundExportException carries all errors recorded before it.
     */
    private final List errors = new ArrayList();

    private final StringListener statusListener;

    /**
     * Copy of the constructor argument, so later changes to the caller's list do not alter what
     * export() classifies.
     */
    private final List models;

    /**
     * Set by locateSeries to the matched and modality-filtered models; read by the location
     * callable and by resolveArchiveSeries to map series UIDs back to models.
     */
    private List seriesList;

    /**
     * Passed to LocalExportTask, and its createCallable() result is run as the final write step in
     * runExport.
     */
    private SeriesTask archiveService;

    public DataModelExporter(ProtocolRepository searchContext, List dataModels, StringListener statusListener, ProgressMeter progressMeter,
                             SeriesTask archiveService, CallListener resultListener) {
        this.progressMeter = new MultiStepProgressMeter(progressMeter, 1);
        this.statusListener = statusListener;
        this.searchContext = searchContext;
        models = new ArrayList(dataModels);
        this.archiveService = archiveService;
        seriesCollector = new SeriesCollector();

        // The parameter is reassigned so the helper below receives this wrapper, which clears the
        // series collector before delegating the finally callback.
        resultListener = new CallListenerWrapper(resultListener) {
            public void handleFinally() {
                seriesCollector.clear();

                super.handleFinally();
            }
        };

        // This helper is never expected to report end of tasks, so the listener only logs a trace.
        final TaskControllerHelper.TaskControllerHelperListener taskHelperListener = new TaskControllerHelper.TaskControllerHelperListener() {
            public void endOfTasks(TaskControllerHelper taskCtlHelper) {
                // Not expected to be called for this helper.
                DebugManager.getDefault()
                            .printTrace(
                                        "In DataModelExporter, taskControllerHelperListener.endOfTasks() " + "was called. This should not have happened!");
            }
        };
        // Callbacks run through Invoker.EVENT_THREAD_INVOKER, and results and exceptions set on
        // the helper are delivered to the wrapped result listener.
        taskHelper = new TaskControllerHelper(resultListener, Invoker.EVENT_THREAD_INVOKER, taskHelperListener);
    }

    /**
     * Starts the export. The work is done by asynchronous tasks; this method returns once they have been started.
     * <p/>
     * The <code>DataModel</code>s passed into this <code>DataModelExporter</code> must either be all series, or all studies.
     * 
     * @throws IllegalStateException
     *             if the constructor was passed in some <code>DataModel</code>s for series and some for study. All must be series or all study.
     */
    public void export() {
        // No return follows: with an empty list both classification lists stay empty, so neither
        // branch below starts a task.
        if (models.size() == 0) {
            taskHelper.setException(new ViewerException("Nothing to export!"));
        }

        List seriesModels = new ArrayList();
        List studyModels = new ArrayList();
        for (final Iterator iter = models.iterator(); iter.hasNext();) {
            final DataModel model = (DataModel) iter.next();
            classifyModel(model, seriesModels, studyModels);
        }
        // A mixed list is rejected synchronously by throwing to the caller, not through the task
        // helper.
        if (!seriesModels.isEmpty() && !studyModels.isEmpty()) {
            throw new IllegalStateException("The List of DataModels that this object was constructed " + "with had both series and study DataModels. "
                                            + "This is not allowed.");
        }

        if (seriesModels.size() != 0) {
            /*
             * The models are series: filter them and find where each one is.
             */
            locateSeries(seriesModels);
        } else if (studyModels.size() != 0) {
            /*
             * The models are studies: request the series matching them first.
             */
            findSeries(studyModels);
        }
    }

    /**
     * A model counts as a series only when its SeriesInstanceUID property is non-null; a model
     * with just study attributes is treated as a study.
     */
    private void classifyModel(final DataModel model, List seriesModels, List studyModels) {
        final Object seriesUid = model.getProperty(DicomAttribute.SeriesInstanceUID);
        if (seriesUid != null) {
            seriesModels.add(model);
        } else {
            studyModels.add(model);
        }
    }

    /**
     * Runs MatchFactory.locate over the studies as one task; its result map is split into series
     * results and per-item exceptions.
     */
    private void findSeries(final List studyModels) {
        statusListener.onMessage("Finding series...");       
        final CallListener findSeriesListener = new CallAdapter() {
            public void handleSuccess(Object results) {
                final Map map = (Map) results;
                final List resultList = AccumulatingCallListener.extractResults(map);
                for (final Iterator iter = AccumulatingCallListener.extractExceptions(map).iterator(); iter.hasNext();) {
                    recordError(new ViewerException("", (Throwable) iter.next()));
                }
                // Checks the whole errors list, so errors recorded earlier also abort here instead
                // of going on to locateSeries.
                if (getErrors(DataModelExporter.this).size() != 0) {
                    getTaskHelper(DataModelExporter.this).setException(new CompoundExportException(getErrors(DataModelExporter.this)));
                } else {
                    locateSeries(resultList);
                }
            }
        };
        final AsynchronousCallable findSeries = new AsynchronousCallable() {
			public TaskController call(CallListener listener) {
                return MatchFactory.locate(studyModels, listener);
            }
        };

        taskHelper.startNewTask(findSeries, findSeriesListener);
    }

    private void locateSeries(final List list) {
        // A cancelled export stops silently here without setting a result or exception on the
        // helper.
        if (cancelled) {
            return;
        }

        this.seriesList = MatchFactory.matchAll(list, MatchFactory.defaultCriteria());

        // Must run before the empty check below, since filtering can remove every matched model.
        seriesList = filterExportable(seriesList);

        if (seriesList.size() == 0) {
            taskHelper.setException(new ViewerException("No exportable series found."));
            return;
        }

        statusListener.onMessage("Finding locations...");

        /*
         * Acquire a Series for each model, creating it where the series set has none.
         */
        resolveSeriesSessions(seriesList);

        // Checked again because a cancel during the session loop above should stop before the
        // location task starts.
        if (cancelled) {
            return;
        }

        // The callable reads seriesList through the accessor when it is invoked, so it sees the
        // filtered list set above.
        final CompositeAsynchronousCallable locate = new CompositeAsynchronousCallable() {
            public TaskController compositeCall(CompositeCallListener compositeCallListener) {
                return SeriesLocatorUtilities.locate(getSeriesList(DataModelExporter.this), compositeCallListener);

            }
        };

        final CallListener locateAllListener = locationListener();

        final ProgressMeter progress = progressMeter.advanceToNextStep(0.05);
        // Never zero here because an empty list returned earlier, so the progress fraction cannot
        // divide by zero.
        final int seriesCount = seriesList.size();
        taskHelper.startNewTask(locate, progressListener(locateAllListener, progress, seriesCount));
    }

    /**
     * The modality filter evaluates series headers, so each model is wrapped in a
     * DataModelSeriesHeader before testing.
     */
    private static List filterExportable(final List list) {
        final Predicate filter = ModalityFilters.modalityFilter();
        return CollectionUtilities.filter(list, new Predicate() {
            public boolean evaluate(Object o) {
                final DataModel model = (DataModel) o;
                final DataModelSeriesHeader header = new DataModelSeriesHeader(model);
                return filter.evaluate(header);
            }
        });
    }

    /**
     * Receives a map keyed by StudySeriesKey whose values are either a location or a Throwable for
     * that series.
     */
    private CallListener locationListener() {
        return new CallAdapter() {
            public void handleResults(Map results) {
                if (hasFailures(results)) {
                    return;
                }

                resolveArchiveSeries(AccumulatingCallListener.extractResults(results));
            }

            private boolean hasFailures(Map results) {
                for (Iterator iter = results.keySet().iterator(); iter.hasNext();) {
                    StudySeriesKey key = (StudySeriesKey) iter.next();
                    if (results.get(key) instanceof Throwable) {
                        recordError(new ViewerException("Error exporting series " + key.getSeriesInstanceUid(), "Error getting series location for series "
                                                                                                                + key.getSeriesInstanceUid(),
                                                        (Throwable) results.get(key)));
                    }
                }

                // Counts the whole errors list, so one failed series, or any earlier error, blocks
                // the export of all series.
                boolean hasFailures = errors.size() > 0;
                if (hasFailures) {
                    taskHelper.setException(new CompoundExportException(errors));
                }
                return hasFailures;
            }

            public void handleException(Exception exception) {
                throw new IllegalStateException("Exceptions should be passed in the result map when using" + " an AccumulatingCallListener.");
            }

            @Override
            public void handleSuccess(Object result) {
                this.handleResults((Map) result);
            }
        };
    }

    /**
     * Stores all locations in the collector, then groups them by status; only locations under
     * ARCHIVE_KEY need retrieval first.
     */
    private void resolveArchiveSeries(final List locations) {
        SeriesLocatorUtilities.storeResults(locations, seriesCollector);
        final List archiveSeries = (List) SeriesLocatorUtilities.groupByStatus(locations).get(SeriesLocationOptions.ARCHIVE_KEY);
        // Keyed by series UID, as the transformer below looks models up by each location's series
        // UID.
        final Map map = SeriesLocatorUtilities.groupByFormat(seriesList);

        final Transformer exportSeries = new Transformer() {
            public Object transform(Object input) {
                final SeriesLocation location = (SeriesLocation) input;
                return map.get(location.getSeriesUid());
            }
        };

        // A null group means no series is in the archive, which ends the retrieval loop and starts
        // the local export.
        if (archiveSeries == null) {
            startLocalExport();
        } else {
            // Retrieval results come back through retrievalListener into resolveArchiveSeries,
            // repeating until no location reports archive status.
            retrieveFromArchive(CollectionUtilities.collect(archiveSeries, exportSeries));
        }
    }

    private void retrieveFromArchive(final List dataModels) {
        statusListener.onMessage("Retrieving series from archive...");
        /*
         * Once the archive has finished its job we should be able to continue with the export.
         */
        final CompositeAsynchronousCallable call = new CompositeAsynchronousCallable() {
            public TaskController compositeCall(CompositeCallListener listener) {
                return LoadTaskUtilities.runCompositeLoad(dataModels, listener);
            }
        };

        taskHelper.startNewTask(call, retrievalListener());
    }

    private CompositeCallListener retrievalListener() {
        return new AccumulatingCallListener(new CallAdapter() {
            @Override
            public void handleSuccess(Object results) {
                Map map = (Map) results;
                if (hasArchiveErrors(map)) {
                    return;
                }

                resolveArchiveSeries(AccumulatingCallListener.extractResults(map));
            }

            // Any exception from the composite load records an error for each and aborts with all
            // errors recorded so far.
            private boolean hasArchiveErrors(Map map) {
                List exceptions = AccumulatingCallListener.extractExceptions(map);
                boolean hasArchiveErrors = exceptions.size() > 0;
                if (hasArchiveErrors) {
                    for (final Iterator iter = exceptions.iterator(); iter.hasNext();) {
                        recordError(new ViewerException("Error while retrieving series from archive.", (Throwable) map.get(iter.next())));
                    }
                    getTaskHelper(DataModelExporter.this).setException(new CompoundExportException(errors));
                }
                return hasArchiveErrors;
            }

            public void handleException(Exception exception) {
                throw new IllegalStateException("Exceptions should be passed in the result map when using" + " an AccumulatingCallListener.");
            }
        });
    }

    /**
     * Each partial success or exception advances the meter by one item; for example with total 4,
     * the third callback moves it to 0.75.
     */
    private static CompositeCallListener progressListener(CallListener listener, final ProgressMeter progress, final int total) {
        return new CompositeCallListenerWrapper(new AccumulatingCallListener(listener)) {
            // Per-listener counter; the callbacks increment it before passing it on.
            public int count = 0;

            @Override
            public void handlePartialSuccess(Object key, Object value) {
                super.handlePartialSuccess(key, value);
                advanceProgress(progress, total, ++count);
            }

            @Override
            public void handlePartialException(Exception exception, Object key) {
                super.handlePartialException(exception, key);
                advanceProgress(progress, total, ++count);
            }
        };
    }

    private static void updateProgress(final ProgressMeter progress, final int total, final int count) {
        // The cast avoids integer division, which for 3 of 4 would give 0 instead of 0.75.
        progress.advanceMeter((double) count / total);
    }

    private void startLocalExport() {
        // Takes the 0.85 step and passes the helper's task controller into the export task.
        final LocalExportTask export = new LocalExportTask(searchContext, seriesCollector, archiveService, statusListener, progressMeter
                                                                                                                          .advanceToNextStep(0.85),
                                                           taskHelper.getTaskController());

        final CallListener exportListener = new CallAdapter() {
            public void handleComplete(ExportResult exportResult) {
                runExport(exportResult);
            }

            public void handleException(Exception exception) {
                reportFailure(exception, "An error occured while exporting.");
            }

            @Override
            public void handleSuccess(Object arg) {
                ExportResult export = (ExportResult) arg;
                this.handleComplete(export);
            }
        };
        // The export task's result arrives in handleSuccess as an ExportResult and moves on to
        // runExport.
        taskHelper.startNewTask(CallableUtilities.buildAsynchronousCallable(export, Invoker.EVENT_THREAD_INVOKER), exportListener);
    }

    private void runExport(final ExportResult result) {
        // Final 0.1 step, filled to 1 only when writing succeeds.
        final ProgressMeter progress = progressMeter.advanceToNextStep(0.1);

        Callable exportTask = new Callable() {
            public ExportResult call() throws Exception {
                final Callable callable = getArchiveService(DataModelExporter.this).createCallable();
                // A null callable means there is no extra write step; the export result is
                // returned unchanged either way.
                if (callable != null) {
                    callable.call();
                }
                return result;
            }
        };

        CallListener writeListener = new CallAdapter() {
            public void handleComplete(ExportResult writingResults) {
                progress.advanceMeter(1);
                // Setting the result on the helper delivers it to the caller's listener, which
                // ends the export.
                getTaskHelper(DataModelExporter.this).setResult(writingResults);
            }

            public void handleException(Exception exception) {
                reportFailure(exception, "An error occurred while exporting.");
            }

            @Override
            public void handleSuccess(Object result) {
                this.handleComplete((ExportResult) result);
            }
        };

        taskHelper.startNewTask(CallableUtilities.buildAsynchronousCallable(exportTask, Invoker.EVENT_THREAD_INVOKER), writeListener);
    }

    private void reportFailure(Exception exception, final String message) {
        // A ViewerException is recorded as it is; anything else is wrapped with the given message.
        if (exception instanceof ViewerException) {
            recordError((ViewerException) exception);
        } else {
            recordError(new ViewerException(message, exception));
        }

        taskHelper.setException(new CompoundExportException(errors));
    }

    /**
     * Reuses a series already in the series set, or creates one from the model's header and
     * SeriesLocator data source. Each series is collected and refreshed.
     */
    private void resolveSeriesSessions(final List list) {
        // Series UIDs are read from each model and acquired from this set before any new series is
        // created.
        final SeriesSet seriesSet = searchContext.getSeriesSet();

        for (Iterator iter = list.iterator(); iter.hasNext();) {
            DataModel model = (DataModel) iter.next();
            String seriesUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);

            SessionSeries series = seriesSet.acquireSeries(seriesUid);

            // An existing series is still collected even when it has no data source; that case is
            // only logged.
            if (series != null) {
                if (series.getDataSource() == null) {
                    DebugManager.getDefault().printError("A series found using the old \"SearchSession\" based engine " + "found. This is not allowed.");
                }
                seriesCollector.add(series);
            } else {
                // The new series takes its header from the model and its data source from the
                // model's SeriesLocator.DATA_SOURCE property.
                series = seriesSet.getOrCreateSeriesWithDataSource(new DataModelSeriesHeader(model), (SeriesLocator) model
                                                                                                                       .getProperty(SeriesLocator.DATA_SOURCE));
                seriesCollector.add(series);
            }

            // Every collected series, reused or new, is refreshed.
            series.refresh();
        }
    }

    private void recordError(ViewerException exception) {
        DebugManager.getDefault().printException("Exception while exporting/burning:", exception);
        errors.add(exception);
    }

    /**
     * Cancels the running tasks first and then sets the flag that later calls to locateSeries
     * check.
     */
    public void cancel() {
        taskHelper.getTaskController().cancel();
        cancelled = true;
        DebugManager.getDefault().printTrace("User cancelled the export/burn.");
    }

    /**
     * These static accessors reach a given exporter's private state and methods; the anonymous
     * listeners and callables above call several of them.
     */
    public static SeriesCollector getSeriesCollector(DataModelExporter exporter) {
        return exporter.seriesCollector;
    }

    public static void recordError(DataModelExporter exporter, ViewerException exception) {
        exporter.recordError(exception);
    }

    public static List getErrors(DataModelExporter exporter) {
        return exporter.errors;
    }

    public static TaskControllerHelper getTaskHelper(DataModelExporter exporter) {
        return exporter.taskHelper;
    }

    public static void locateSeries(DataModelExporter exporter, List list) {
        exporter.locateSeries(list);
    }

    public static List getSeriesList(DataModelExporter exporter) {
        return exporter.seriesList;
    }

    public static void resolveArchiveSeries(DataModelExporter exporter, List locations) {
        exporter.resolveArchiveSeries(locations);
    }

    /**
     * Delegates to updateProgress, so the fraction is count divided by total.
     */
    public static void advanceProgress(ProgressMeter progress, int total, int count) {
        updateProgress(progress, total, count);
    }

    public static void runExport(DataModelExporter exporter, ExportResult result) {
        exporter.runExport(result);
    }

    public static void reportFailure(DataModelExporter exporter, Exception exception, String message) {
        exporter.reportFailure(exception, message);
    }

    public static SeriesTask getArchiveService(DataModelExporter exporter) {
        return exporter.archiveService;
    }
}
