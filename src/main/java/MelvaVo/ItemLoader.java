/*
 * Loads series in two calls: the load with a request type records the given items as pending, and
 * the load without one merges pending items with new ones, starts retrieving series locations and
 * submits the image requests to the main window's scheduler under the current workflow order id.
 * Pending items are cleared after submission or when either returned Cancellable is cancelled.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.worklist.integration.OrderId;

import java.util.ArrayList;
import java.util.List;

public class ItemLoader implements ViewerLoader {
    private List pendingItems = null;

    @Override
    public Cancellable load(final Viewer mainWindow,
            LoadRequestType requestType,
            List newItems,
            final List orders) {
        // With ADD_TO_CURRENT the new items are not stored and any earlier pending list stays in
        // place.
        if (requestType != LoadRequestType.ADD_TO_CURRENT) {
            pendingItems = CollectionUtilities.finalList(newItems);
        }
        return new Cancellable() {
            public void cancel() {
                clearPending();
            }
        };
    }

    @Override
    public Cancellable load(final Viewer aMainWindow,
            List newItems,
            final List orders) {
        final Cancellable loader = startLoad(aMainWindow, newItems);
        return new Cancellable() {
            public void cancel() {
                loader.cancel();
                clearPending();
            }
        };
    }

    private Cancellable startLoad(final Viewer aMainWindow, List newItems) {
        // With nothing pending no retrieval or submission happens and a no-op Cancellable is
        // returned, so the new items are not loaded.
        if (pendingItems == null) {
            return Cancellable.NULL_INSTANCE;
        }

        // Copying first leaves the pending list unchanged when the new items are appended.
        List total = new ArrayList(pendingItems);

        total.addAll(newItems);

        GeneralSeriesLoader inspector =
                new GeneralSeriesLoader(aMainWindow.getConnectionSource());
        Cancellable cancel = inspector.retrieveSeriesLocations(total);

        OrderId id = IdValidator.toOrderId(aMainWindow.getLoadManager()
                .getWorkflowItemId());

        aMainWindow.getLoadScheduler().submit(SeriesImageRequests.getSeriesImages(aMainWindow,
                total),
                inspector,
                id);
        clearPending();
        return cancel;
    }

    private void clearPending() {
        this.pendingItems = null;
    }
}
