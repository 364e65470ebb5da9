/*
 * Finishes a series load for one viewer. onLoaded keeps the items that pass the viewer's load
 * filter and opens them through the viewer's load manager. It then hands the data models of the
 * work items actually loaded to the session's retriever, and loads what comes back. onFailed only
 * reports. The fillLayout flag, fixed at construction, picks the branch at each step, and the
 * static accessors let the anonymous handlers reach this instance's fields.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;

public final class ViewerSeriesLoadCallback implements LoadCallback {

    private final Viewer layoutContext;
    private final LoadContext loadRequest;
    private final ImmutableList requestedItems;
    private final ImmutableMap dataModels;
    private final boolean fillLayout;

    public ViewerSeriesLoadCallback(Viewer layoutContext, LoadContext loadRequest,
            List requestedItems, Map dataModels) {
        this.loadRequest = loadRequest;
        // copyOf snapshots the inputs and throws on null elements, keys or values.
        this.requestedItems = ImmutableList.copyOf(requestedItems);
        this.layoutContext = layoutContext;
        this.dataModels = ImmutableMap.copyOf(dataModels);
        // True for every request type except FILL_LAYOUT; e.g. an ADD_TO_CURRENT request gives
        // true, and the FILL_LAYOUT request that ViewerSeriesLoader makes gives false.
        this.fillLayout = this.loadRequest.getRequestType() != LoadRequestType.FILL_LAYOUT;
    }

    @Override
    public void onLoaded(List loadedItems, List actualLoadedWorkItems) {
        // Only assignment and opening use the filtered list; the further loads and displayResults
        // still take the unfiltered lists.
        ImmutableList filteredItems = filterByPredicate(layoutContext, loadedItems);

        if (fillLayout) {
            assignToLayout(filteredItems);
        }

        ImageQualityManager.getInstance().reset();

        cancelPendingLoads(loadedItems);

        // Only for FILL_LAYOUT: the filtered items are first matched against the series the
        // viewer's model holds now.
        if (!fillLayout) {
            filteredItems = MatchFactory.matchToCurrent(layoutContext.getModel().getSeriesList(),
                    filteredItems);
        }
        layoutContext.getLoadManager().openSeries(new ArrayList(filteredItems), loadRequest);

        displayResults(actualLoadedWorkItems);
    }

    @Override
    public void onFailed(List failedItems) {
        ErrorLogger.getInstance().reportMessage(layoutContext.getContext(), MatchFactory.describeFailures(failedItems));
    }

    /**
     * Maps the items to data models through the constructor's map, then to film boxes, which are
     * opened at once only for ADD_TO_CURRENT requests; any other type builds them and opens
     * nothing here.
     */
    private void assignToLayout(List loadedItems) {
        final List newDataModelsToImport = MatchFactory
                .toDataModels(loadedItems, dataModels);
        addItemsToCurrent(layoutContext, newDataModelsToImport, loadRequest);
    }

    /**
     * With fillLayout set, starts the viewer's loads of the same request type for the loaded
     * items' data models and the requested items, and tracks each returned task in the request's
     * context; with it clear, does nothing.
     */
    private void cancelPendingLoads(List loadedItems) {
        if (!fillLayout) {
            return;
        }

        final List newDataModels = MatchFactory.toDataModels(loadedItems,
                dataModels);
        final List newLoads = layoutContext.startLoads(loadRequest.getRequestType(),
                newDataModels, requestedItems);
        for (Cancellable loadTask : (List<Cancellable>) newLoads) {
            loadRequest.track(loadTask);
        }
    }

    /**
     * The retriever also gets the viewer's hanging protocol controller; the handler below
     * processes what it returns.
     */
    private void displayResults(List loadedItems) {
        final List newDataModels = MatchFactory.toDataModels(loadedItems,
                dataModels);
        layoutContext.getContext().getRetriever().retrieve(newDataModels,
                layoutContext.getHangingProtocolController(), layoutContext,
                createResultHandler());
    }

    private RetrievalCallback createResultHandler() {
        return new RetrievalCallback() {

            @Override
            public void onRetrieved(List dataModels) {
                // fillLayout set: one plain load of the data models into the viewer's context;
                // clear: a composite load that opens each partial result as it arrives.
                if (isFillLayout(ViewerSeriesLoadCallback.this)) {
                    LoadTaskUtilities.loadDataModels(getLayoutContext(ViewerSeriesLoadCallback.this).getContext(), dataModels);
                } else {
                    LoadTaskUtilities.runCompositeLoad(dataModels, getPartialListener(ViewerSeriesLoadCallback.this));
                }
            }
        };
    }

    private CompositeCallListener createPartialListener() {
        return new CompositeCallAdapter() {
            @Override
            public void handlePartialException(Exception e, Object argument) {
                Log.exception("Unexpected exception", e);
            }

            @Override
            public void handlePartialSuccess(Object result, Object partial) {
                final List loadedItems = (List) result;
                // Each partial result is a list of loaded items, opened under the same request
                // context as the first batch.
                getLayoutContext(ViewerSeriesLoadCallback.this).getLoadManager().openSeries(new ArrayList(loadedItems), loadRequest);

            }
        };
    }

    /**
     * Looks up each item's data model by its series UID and wraps it for the viewer's load filter
     * predicate. An item with no data model in the map (ViewerSeriesLoader passes the series' locations)
     * is judged by its own series header.
     */
    private ImmutableList filterByPredicate(Viewer layoutContext, List items) {
        final Predicate predicate = layoutContext.getFullProvider().getPredicate();

        return ImmutableList.copyOf(CollectionUtilities.filter(items, new Predicate() {

            @Override
            public boolean evaluate(Object item) {
                final SessionSeries loadedItem = (SessionSeries) item;
                final Object model = getDataModels(ViewerSeriesLoadCallback.this).get(loadedItem
                        .getSeriesUid());

                final SeriesHeader searchModel = model instanceof DataModel
                        ? new DataModelSeriesHeader((DataModel) model) : loadedItem.getSeriesHeader();
                return predicate.evaluate(searchModel);
            }

        }));
    }

    private static void addItemsToCurrent(Viewer layoutContext,
            List loadedDataModels, LoadContext request) {
        final List filmBoxes = MatchFactory.toFilmBoxes(
                loadedDataModels, layoutContext);
        if (request.getRequestType() == LoadRequestType.ADD_TO_CURRENT) {
            layoutContext.getLoadManager().openSeries(filmBoxes, request);
        }
    }

    /**
     * Static accessors for the anonymous handlers above; getPartialListener builds a new listener
     * on each call.
     */
    public static boolean isFillLayout(ViewerSeriesLoadCallback self) {
        return self.fillLayout;
    }

    public static Viewer getLayoutContext(ViewerSeriesLoadCallback self) {
        return self.layoutContext;
    }

    public static CompositeCallListener getPartialListener(ViewerSeriesLoadCallback self) {
        return self.createPartialListener();
    }

    public static ImmutableMap getDataModels(ViewerSeriesLoadCallback self) {
        return self.dataModels;
    }
}
