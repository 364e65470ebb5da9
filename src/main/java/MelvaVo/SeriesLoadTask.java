/*
 * Requests a set of series for loading and completes a task controller when all of them are online
 * or any one is unavailable. The constructor takes each data model's row property into seriesList.
 * start registers a refresh listener with the repository's series retriever and then queues each
 * row. On every refresh the listener checks the statuses. If all are ONLINE, it sets the result:
 * each model's series location, with the loading callback attached where the location has no data
 * source. If any is UNAVAILABLE, it sets an exception. In both cases, and on cancel, the listener
 * is removed.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.List;

public class SeriesLoadTask {

    /**
     * Can be static because it uses no instance state; ATTACH_CONTEXT_FUNCTION is an instance
     * field because it reads loadingCallback.
     */
    private static final Function TO_SERIES_FUNCTION = new Function() {
        public SeriesLocation toSeries(DataModel dataModel) {
            return ((SeriesEntry) dataModel.getProperty(ConnectionType.STUDY_SERIES)).getSeriesLocation();
        }

        @Override
        public Object apply(Object object) {
            return toSeries((DataModel) object);
        }
    };
    private final Function ATTACH_CONTEXT_FUNCTION = new Function() {
        public SeriesLocation attachDataSource(SeriesLocation input) {
            // Only locations without a data source get the callback; the location is changed in
            // place and the same object is returned.
            if (input.getDataSource() == null) {
                input.setDataSource(loadingCallback);
            }
            return input;
        }

        @Override
        public Object apply(Object object) {
            return attachDataSource((SeriesLocation) object);
        }
    };
    private final ProtocolRepository context;
    private final BasicTaskController taskController;
    private final List dataModels;
    private final SeriesLocator loadingCallback;
    private final List seriesList;
    private final SeriesRefreshListener completionTask;

    public SeriesLoadTask(ProtocolRepository context,
                          List dataModels, SeriesLocator callback, CallListener callListener) {
        this.context = context;
        this.loadingCallback = callback;
        this.dataModels = dataModels;
        this.seriesList = extractSeries(dataModels);
        // The cancellable passed here only detaches the completion listener; rows already queued
        // by start stay queued.
        this.taskController = new BasicTaskController(createCancellable(), callListener, Invoker.EVENT_THREAD_INVOKER);
        this.completionTask = createCompletionTask();
    }

    private static List extractSeries(List list) {
        List result = new ArrayList();
        for (DataModel model : (List<DataModel>) list) {
            StudySet series = (StudySet) model.getProperty(ConnectionType.RECORD_ROW);
            result.add(series);
        }
        return result;
    }

    public TaskController getTaskController() {
        return taskController;
    }

    public void start() {
        // The listener is registered before any row is queued, so a status change made during
        // addImage still triggers a check.
        context.getSeriesRetriever().addSeriesListener(completionTask);

        for (StudySet row : (List<StudySet>) seriesList) {
            context.getSeriesRetriever().addImage(row);
        }
    }

    public Cancellable createCancellable() {
        return new Cancellable() {
            @Override
            public void cancel() {
                removeCompletionTask();
            }
        };
    }

    private SeriesRefreshListener createCompletionTask() {
        return new SeriesRefreshListener() {
            @Override
            public void refresh() {
                // Statuses ONLINE, ONLINE give a result; ONLINE, UNAVAILABLE give an exception;
                // ONLINE plus any other status waits for the next refresh.
                if (allSeriesAvailable()) {
                    // The listener is removed before the outcome is set, so later refreshes cannot
                    // set a second outcome.
                    removeCompletionTask();
                    taskController.setResult(CollectionUtilities.collect(CollectionUtilities.collect(dataModels, TO_SERIES_FUNCTION), ATTACH_CONTEXT_FUNCTION));
                } else if (hasFailedSeries()) {
                    removeCompletionTask();
                    taskController.setException(new RuntimeException("One of the series was not available!"));
                }
            }
        };
    }

    private boolean hasFailedSeries() {
        for (StudySet series : (List<StudySet>) seriesList) {
            if (series.getStatus() == ConnectionStatus.UNAVAILABLE) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty series list returns true here, so with no data models the first refresh sets an
     * empty result.
     */
    private boolean allSeriesAvailable() {
        for (StudySet series : (List<StudySet>) seriesList) {
            if (series.getStatus() != ConnectionStatus.ONLINE) {
                return false;
            }
        }

        return true;
    }

    private void removeCompletionTask() {
        context.getSeriesRetriever().removeSeriesListener(completionTask);
    }
}
