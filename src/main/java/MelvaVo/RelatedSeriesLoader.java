/*
 * Runs a related-series search and loads its results into a viewer. loadRelatedSeries executes the
 * search through CallableUtilities and passes the finished task to an adapter, which converts the
 * searched items and the collected series into composite data models. loadCase then resolves a
 * frame from the first searched series and hands both lists, through
 * MatchFactory.findSeriesLocations, to a RelatedSeriesLoadCallback. The listener built by
 * createLoadCallback closes the loop: when the user picks other series, it wraps their UIDs in a
 * SeriesSelectionTask and calls loadRelatedSeries again.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.CompositeDataModel;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.intelepacs.PatientSeriesDataModel;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RelatedSeriesLoader {

    public static void loadRelatedSeries(ProtocolRepository eventBus, WorkflowRecord workflowRecord, Window window,
        final RelatedSearchTask search, LoadRequestType requestType, LoadRequestEvent options) {

        CallableUtilities.execute(new Callable<RelatedSearchTask>() {
            @Override
            public RelatedSearchTask call() {
                // The callable runs the search and returns the same task, so the adapter can
                // inspect its results.
                search.runSearch();
                return search;
            }
        }, new CallAdapter() {

            @Override
            public void handleException(Exception e) {
                // A failed search is logged and reported, and no load is attempted.
                Log.exception("Related Series Search failed", e);
                DebugUtilities.printError("No data loaded due to error searching PACS.");
            }

            public void handleResponse(RelatedSearchTask response) {
                // A search without loadable data ends here, with its status message logged.
                if (!response.hasLoadableData()) {
                    Log.error("SearchRequest failed: " + response.getStatusMessage());
                    DebugUtilities.printError("No data loaded due to error searching PACS.  Details: "
                        + response.getStatusMessage());
                    return;
                }
                // Searched items and collected series are kept apart: the searched ones pick the
                // frame and are the series to locate, while the full collection becomes the
                // related series the callback loads.
                SeriesOrStudySelection searchedSelection = new SeriesOrStudySelection(response.getSearchedItems());
                SeriesOrStudySelection results = new SeriesOrStudySelection(response.collectSeries());

                List<SeriesEntry> collectedSeriesList = new ArrayList<SeriesEntry>(results.getAllSeries());
                ImmutableList<DataModel> allSeriesModels = toDataModels(eventBus, collectedSeriesList);
                List<SeriesEntry> searchedSeriesList = new ArrayList<SeriesEntry>(searchedSelection.getAllSeries());
                ImmutableList<DataModel> searchedSeriesModels = toDataModels(eventBus, searchedSeriesList);

                // A fresh context per search carries the request type through frame resolution and
                // location finding.
                LoadContext loadContext = new LoadContext(requestType);
                // The listener reuses this call's event bus, record, window and options for later
                // reloads.
                LoadRequestListener callback = createLoadCallback(eventBus, workflowRecord, window,
                    response, requestType, options);
                loadCase(workflowRecord, loadContext, searchedSeriesModels, allSeriesModels,
                    options, callback);

            }

            @Override
            public void handleSuccess(Object response) {
                handleResponse((RelatedSearchTask) response);
            }

        }, Invoker.EVENT_THREAD_INVOKER);
    }

    public static LoadRequestListener createLoadCallback(final ProtocolRepository eventBus,
        final WorkflowRecord workflowRecord,
        final Window window,
        final RelatedSearchTask search,
        final LoadRequestType requestType,
        final LoadRequestEvent options) {
        return new LoadRequestListener() {
            @Override
            public void onLoadRequest(List selectedSeries, LoadRequestType requestType) {
                // User selected new series. Reload with resulting data.
                List<String> seriesUids = Lists.newArrayList();
                // Only each selected series' SeriesInstanceUID is kept; the request type passed to
                // this method, not the original one, drives the reload.
                for (DataModel item : (List<DataModel>) selectedSeries) {
                    seriesUids.add((String) item.getProperty(DicomAttribute.SeriesInstanceUID));
                }
                SeriesSelectionTask selectionTask = new SeriesSelectionTask(eventBus.getSearchModel(), seriesUids);
                // Re-enters the whole search-and-load path, with a selection task in place of the
                // original search.
                loadRelatedSeries(eventBus, workflowRecord, window, selectionTask, requestType, options);
            }
        };
    }

    private static void loadTeachingCase(
        WorkflowRecord workflowRecord, LoadContext loadContext, ImmutableList<DataModel> searchedSeries, // Required
        ImmutableList<DataModel> allSeries, // May be empty
        LoadRequestEvent options, LoadRequestListener callback) {

        // With no searched series there is nothing to resolve a frame from, so the load stops
        // without a message.
        if (searchedSeries.isEmpty()) {
            return;
        }
        // The workflow item of the first searched series decides which viewer frame receives the
        // load.
        UniversalWorkflowItemId workflowItem = GeneralSeriesLoader.toWorkflowItemId(searchedSeries.get(0));
        // Records that are a SeriesSource resolve their frame through GeneralSeriesLoader; all others go
        // through MatchFactory.
        Viewer frame = (workflowRecord instanceof SeriesSource) ?
            GeneralSeriesLoader.resolveFrame((SeriesSource) workflowRecord, loadContext, workflowItem) :
            GeneralSeriesLoader.resolveFrame(workflowRecord, loadContext, workflowItem);
        // A null frame ends the load without a message.
        if (frame == null) {
            return;
        }

        Log.trace(" --> Loading a TeachingCase.");
        // The searched series fill loadCaseSeries's allSeries parameter and the full collection
        // fills its searchedSeries parameter, so the searched series are mapped and located while
        // the full collection becomes the callback's related series.
        loadCaseSeries(frame, loadContext, searchedSeries, options, allSeries, callback);
    }

    private static void loadCaseSeries(Viewer frame, LoadContext loadContext,
        List<DataModel> allSeries,
        LoadRequestEvent options,
        ImmutableList<DataModel> searchedSeries,
        LoadRequestListener callback) {
        // Groups the series to locate by format into a fixed map that the callback later uses for
        // lookups.
        ImmutableMap<String, SeriesEntry> seriesMap =
            ImmutableMap.copyOf(SeriesLocatorUtilities.groupByFormat(allSeries));
        RelatedSeriesLoadCallback loadCallback =
            new RelatedSeriesLoadCallback(frame, loadContext, seriesMap, options,
                searchedSeries, callback);
        // Location finding reports back through loadCallback's onLoaded or onFailed.
        MatchFactory.findSeriesLocations(loadContext, allSeries, loadCallback);
    }

    /**
     * Pairs each entry's series data with its study data, both bound to the event bus's data
     * source, as one composite model; input order is kept, and an empty list gives an empty
     * result.
     */
    private static ImmutableList<DataModel> buildDataModels(ProtocolRepository eventBus, List<SeriesEntry> selectedSeries) {
        SeriesLocator imageSet = eventBus.getDataSource();
        List<DataModel> models = new ArrayList<DataModel>();
        for (SeriesEntry series : selectedSeries) {
            PatientSeriesDataModel seriesData = new PatientSeriesDataModel(series, imageSet);
            PatientStudyDataModel patientStudyDataModel = new PatientStudyDataModel(series.getSource(), imageSet);
            CompositeDataModel dataModels = new CompositeDataModel(seriesData, patientStudyDataModel);
            models.add(dataModels);
        }
        return ImmutableList.copyOf(models);
    }

    /**
     * Public wrapper around buildDataModels.
     */
    public static ImmutableList<DataModel> toDataModels(ProtocolRepository eventBus, List<SeriesEntry> selectedSeries) {
        return buildDataModels(eventBus, selectedSeries);
    }

    /**
     * Public entry point that passes the same arguments to loadTeachingCase.
     */
    public static void loadCase(WorkflowRecord workflowRecord, LoadContext loadContext, ImmutableList<DataModel> searchedSeries, // Required
        ImmutableList<DataModel> allSeries, // May be empty
        LoadRequestEvent options, LoadRequestListener callback) {
        loadTeachingCase(workflowRecord, loadContext, searchedSeries, allSeries, options, callback);
    }

}
