/*
 * Receives the outcome of locating series and turns it into a viewer load. onFailed only reports
 * how many series could not be located. onLoaded sends the partially located series through
 * loadSeriesList. That method filters them by the viewer's provider, registers frames, marks the
 * series pending and then starts the handler load of the related series. When some series were not
 * found at all, the series from both lists go together to loadAllSeries for a listener-driven
 * load. Both paths use the fixed series map to look series up.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.worklist.integration.OrderId;

import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.collections.Predicate;

public class RelatedSeriesLoadCallback implements LoadCallback {

    private final Viewer viewer;
    /**
     * Immutable map that MatchFactory.lookupSeries uses to resolve data models into the series to
     * load; getSeriesMap also exposes it.
     */
    private final ImmutableMap<String, SeriesEntry> seriesMap;
    private final LoadContext loadContext;
    private final LoadRequestEvent options;
    /**
     * The list that loadViaHandler loads, kept separate from the located series this callback
     * receives.
     */
    private final ImmutableList<DataModel> relatedSeries;
    private final LoadRequestListener listener;

    public RelatedSeriesLoadCallback(Viewer frame,
        LoadContext loadContext,
        ImmutableMap<String, SeriesEntry> seriesMap,
        LoadRequestEvent options,
        ImmutableList<DataModel> relatedSeries,
        LoadRequestListener listener) {
        this.loadContext = loadContext;
        this.viewer = frame;
        this.seriesMap = seriesMap;
        this.options = options;
        this.relatedSeries = relatedSeries;
        this.listener = listener;
    }

    @Override
    public void onFailed(List failedSeries) {
        DebugUtilities.printError("Unexpected exception while finding SeriesLocations: " + failedSeries);
        ErrorLogger.getInstance().reportMessage(viewer.getContext(),
            "Error getting the series location of " + failedSeries.size() + " series. These series will not be loaded.");
    }

    @Override
    public void onLoaded(List partialSeries, List noSeries) {
        // Both branches can run in one call: partial series are loaded first, and then, if any
        // series were missing, they are passed on again together with the missing ones.
        if (!partialSeries.isEmpty()) {
            loadSeriesList(partialSeries);
        }
        if (!noSeries.isEmpty()) {
            ImmutableList<DataModel> allSeries = ImmutableList.<DataModel>builder()
                .addAll(partialSeries).addAll(noSeries).build();
            loadAllSeries(allSeries);
        }
    }

    private void loadAllSeries(List<DataModel> dataModels) {
        // Not reached from onLoaded with an empty list, since the combined list holds at least one
        // missing series.
        if (dataModels.isEmpty()) {
            return; // Nothing to do.
        }
        List<DataModel> seriesToLoad = MatchFactory.lookupSeries(dataModels, seriesMap);
        LoadTaskUtilities.loadDataModelsWithListener(viewer.getContext(), seriesToLoad, listener);
    }

    private void loadSeriesList(List<DataModel> supportedSeriesItems) {
        // Runs before any filtering, so the layout is prepared even when nothing turns out to be
        // loadable.
        viewer.prepareLayout();
        List<DataModel> loadable = filterSupportedSeries(supportedSeriesItems);
        List<DataModel> series = MatchFactory.lookupSeries(loadable, seriesMap);
        // When the provider's predicate rejects every series, the user gets a message and nothing
        // is loaded.
        if (loadable.isEmpty()) {
            Log.warning("loadSeries(): list of series to load is empty after removing unsupported series.");
            int nrModalities = countModalities(series);
            // One distinct modality selects the singular wording; any other count, zero included,
            // selects the plural.
            showModalityMessage(nrModalities == 1);
            return;
        }

        // Create the frames.
        List<Viewer> frames = MatchFactory.createFrames(series, viewer);

        // Do the load.
        OrderId orderWorkflowItem = IdValidator.toOrderId(viewer.getLoadManager().getWorkflowItemId());

        // This path only handles loads that open new frames; an add-to-current request stops here
        // with an exception.
        if (loadContext.getRequestType() == LoadRequestType.ADD_TO_CURRENT) {
            throw new IllegalStateException("LoadType cannot be LoadRequestType.ADD_TO_CURRENT");
        }

        // The session's window manager keeps the viewer frames of the load.
        for (Viewer frame : frames) {
            viewer.getContext().getWindowManager().addViewWindow(frame);
        }

        // Without load options, the active provider is left unchanged.
        if (options != null) {
            options.setFrame(viewer);
            viewer.setActiveProvider(options.createLoader());
        }

        for (DataModel item : loadable) {
            // Each supported series is marked pending by its SeriesInstanceUID before the load
            // starts.
            viewer.getLoadManager().addSeriesPendingLoad((String) item.getProperty(DicomAttribute.SeriesInstanceUID));
        }

        // Start loader
        loadViaHandler(relatedSeries);
    }

    private void showModalityMessage(boolean isSupported) {
        // The flag is true for exactly one distinct modality and only picks the message wording.
        if (isSupported) {
            // Only one modality, so singular message.
            MultiMonitorOptionDialog.showMessageDialog(viewer,
                "The modality for the data you requested is not supported.",
                "Modality not supported", JOptionPane.ERROR_MESSAGE);
        } else {
            // More than one modality, so plural message.
            MultiMonitorOptionDialog.showMessageDialog(viewer,
                "The modalities for the data you requested are not supported.",
                "Modalities not supported", JOptionPane.ERROR_MESSAGE);
        }
    }

    private List<DataModel> filterSupportedSeries(List<DataModel> supportedSeriesItems) {
        Predicate isSupported = viewer.getFullProvider().getPredicate();
        // Keeps only the series accepted by the viewer's full-provider predicate, wrapped together
        // with this callback.
        return CollectionUtilities.filter(supportedSeriesItems, new DataModelPredicate(this, isSupported));
    }

    private int countModalities(List<DataModel> series) {
        Set<String> modalities = Sets.newHashSet();
        for (DataModel item : series) {
            // The set removes duplicates, so ten CT series and two MR series count as 2.
            modalities.add((String) item.getProperty(DicomAttribute.Modality));
        }
        return modalities.size();
    }

    private final void loadViaHandler(List<DataModel> models) {
        // Frames are also created for these models, and then every window of the session is shown.
        MatchFactory.createFrames(models, viewer);
        viewer.getContext().getWindowManager().showAll();

        LoadRequestType loadType = loadContext.getRequestType();
        SeriesLocator imageSet = viewer.getContext().getDataSource();
        // The request type and the session's data source go to LoadRequestHandler along with the
        // models.
        viewer.startLoad(LoadRequestHandler.class, loadType, models, ImmutableList.of(imageSet));

    }

    /**
     * Static accessor for a callback's series map.
     */
    public static ImmutableMap<String, SeriesEntry> getSeriesMap(RelatedSeriesLoadCallback callback) {
        return callback.seriesMap;
    }

}
