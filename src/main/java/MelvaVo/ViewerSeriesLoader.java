/*
 * Starts a fill-layout load of session series into a viewer. loadSeries drops excluded series and
 * those without a data source. loadSeriesIntoLayout then groups the rest, starts a locator with a
 * ViewerSeriesLoadCallback and registers it with the viewer's current load context.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Loads series into a viewer.
 */
public class ViewerSeriesLoader
{

    public static void loadSeries(Viewer viewer, Collection<SessionSeries> series)
    {
        List<SessionSeries> toLoad = new ArrayList<SessionSeries>();

        for (SessionSeries serie : series)
        {
            if (serie.isExcluded())
            {
                // skip excluded series
                continue;
            }
            if (serie.getLocation() instanceof SeriesCategory)
            {
                // One transient series aborts the whole call before any load starts, even if
                // earlier series passed.
                throw new IllegalStateException("Can't load transient series.");
            }

            if (serie.getDataSource() == null)
            {
                DebugUtilities.printError(
                    "Could not load this series as it does not have a DataSource: " + serie.getDescription());
                continue;
            }

            toLoad.add(serie);
        }

        loadSeriesIntoLayout(viewer, toLoad, LoadRequestType.FILL_LAYOUT);
    }

    private static void loadSeriesIntoLayout(Viewer viewer, List<SessionSeries> series, LoadRequestType requestType)
    {
        // Only FILL_LAYOUT is accepted; loadSeries, the caller in this class, always passes it.
        if (!LoadRequestType.FILL_LAYOUT.equals(requestType))
        {
            throw new IllegalArgumentException("LoadRequestType must be FILL_LAYOUT.");
        }

        // The group keys become the callback's requested items, and the collected locations are
        // passed as its data model map.
        Map groupedSeries = SeriesLocatorUtilities.groupSeries(series);
        Map storedLocations = SeriesLocatorUtilities.collectLocations(series);

        LoadContext newLoadContext = new LoadContext(requestType);
        TaskController locator = SeriesLocatorUtilities.startLoad(groupedSeries, new ViewerSeriesLoadCallback(viewer, newLoadContext,
            new ArrayList<>(groupedSeries.keySet()), storedLocations));

        LoadContext loadContext = viewer.getLoadManager().getLoadContext();
        // The locator is already running here; without a load context it only goes untracked and a
        // warning is printed.
        if (loadContext == null)
        {
            DebugUtilities.printWarning("loadViewerSeries() can only be called on a associated ViewingFrame.");
        }
        else
        {
            loadContext.track(locator);
        }
    }

}
