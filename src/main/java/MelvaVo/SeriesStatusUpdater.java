/*
 * Turns load results into per-series statuses and then retrieves linked series. onLoaded builds a
 * status for each entry from the series uids in the loaded and fetched lists and reports them to
 * the ResultListener. It then asks the ArchiveRetrievalHandler, taken from the view once at
 * construction, to retrieve the fetched series that match the entries. Retrieved models are
 * reported as RETRIEVING at once and loaded through a composite load whose partial successes are
 * reported as ONLINE. Failures go back to MatchFactory.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

public class SeriesStatusUpdater
    implements LoadCallback
{
    /**
     * Expected to hold SessionSeries elements; buildStatuses casts each one and keeps this order in its
     * result.
     */
    private final ImmutableList entries;
    private final ProtocolRepository view;
    private final Component parent;
    private final HangingProtocolController dispatcher;
    private final ResultListener listener;
    private final ArchiveRetrievalHandler retriever;

    public SeriesStatusUpdater(ProtocolRepository view, Component parent, HangingProtocolController dispatcher, ImmutableList entries, ResultListener listener)
    {
        this.entries = entries;
        this.view = view;
        this.parent = parent;
        this.dispatcher = dispatcher;
        this.listener = listener;
        retriever = this.view.getRetriever();
    }

    @Override
    public void onFailed(List failures)
    {
        // Hands the failed items back to MatchFactory together with the view; no status is
        // reported here.
        MatchFactory.loadDataModels(this.view, failures);
    }

    @Override
    public void onLoaded(List dataModels, List metrics)
    {
        // Both lists are read as SeriesLocation, so dataModels and metrics must hold that type. A
        // null uid makes the ImmutableSet builder throw.
        ImmutableSet loaded = seriesKeys(dataModels);
        ImmutableSet fetched = seriesKeys(metrics);
        // Statuses are reported before retrieval is requested, so the listener receives the
        // initial state first.
        listener.onSeriesChanged(buildStatuses(loaded, fetched));
        final List linked = linkedEntries(metrics);
        retriever.retrieve(linked, dispatcher, parent, createRetrievalListener());
    }

    private List linkedEntries(List metrics)
    {
        return MatchFactory.matchSeries(metrics, MatchFactory.seriesOf(entries));
    }

    private RetrievalCallback createRetrievalListener()
    {
        return new RetrievalCallback()
        {
            @Override
            public void onRetrieved(List dataModels)
            {
                // The composite load is started first; its status listener reports ONLINE for each
                // partial success, while this call marks every retrieved uid as RETRIEVING.
                LoadTaskUtilities.runCompositeLoad(dataModels, SeriesStatusUpdater.statusListener(SeriesStatusUpdater.this));
                ImmutableSet uids = SeriesStatusUpdater.seriesUidsOf(SeriesStatusUpdater.this, dataModels);
                SeriesStatusUpdater.getListener(SeriesStatusUpdater.this).onSettingsChanged(uids, LoadStatus.RETRIEVING);
            }
        };
    }

    private CompositeCallListener createStatusListener()
    {
        return new CompositeCallAdapter()
        {
            @Override
            public void handlePartialException(Exception e, Object source)
            {
                // A failure in one part is only logged, and no status update is sent for it.
                Log.exception("Unexpected exception", e);
            }

            @Override
            public void handlePartialSuccess(Object info, Object source)
            {
                // Partial results are read as a List of SeriesLocation, the same shape that
                // seriesKeys expects.
                List dataModels = (List) info;
                ImmutableSet set = SeriesStatusUpdater.seriesKeysOf(SeriesStatusUpdater.this, dataModels);
                SeriesStatusUpdater.getListener(SeriesStatusUpdater.this).onSettingsChanged(set, LoadStatus.ONLINE);
            }

        };
    }

    /**
     * Builds one ModelBinding per entry, in the order of entries.
     */
    private ImmutableList buildStatuses(ImmutableSet loaded, ImmutableSet fetched)
    {
        com.google.common.collect.ImmutableList.Builder bldr = ImmutableList.builder();
        for (Iterator iterator = entries.iterator(); iterator.hasNext();)
        {
            SessionSeries entry = (SessionSeries) iterator.next();
            LoadStatus status = statusFor(loaded, fetched, entry);
            bldr.add(new ModelBinding(entry, status));
        }

        return bldr.build();
    }

    /**
     * Checks run in order: a uid in loaded, or a location equal to SeriesCategory.internalVisible,
     * gives ONLINE; otherwise a uid in fetched defers to offlineOrRetrieving; anything else is
     * UNKNOWN. For example, an entry that was fetched but not loaded, and whose location uid the
     * retriever reports as offline, gets RETRIEVING.
     */
    private LoadStatus statusFor(ImmutableSet loaded, ImmutableSet fetched, SessionSeries entry)
    {
        if (isOnline(loaded, entry))
            return LoadStatus.ONLINE;
        if (fetched.contains(entry.getSeriesUid()))
            return offlineOrRetrieving(entry);
        else
            return LoadStatus.UNKNOWN;
    }

    private static boolean isOnline(ImmutableSet loaded, SessionSeries entry)
    {
        return loaded.contains(entry.getSeriesUid()) || SeriesCategory.internalVisible.equals(entry.getLocation());
    }

    private LoadStatus offlineOrRetrieving(SessionSeries entry)
    {
        // The key comes from the entry's location, not from entry.getSeriesUid() used in the set
        // checks.
        String key = entry.getLocation().getSeriesUid();
        return retriever.isOffline(key) ? LoadStatus.RETRIEVING : LoadStatus.OFFLINE;
    }

    /**
     * Reads SeriesInstanceUID from each DataModel. The add sits in the loop's update clause, so it
     * runs once per element after uid is set. Duplicates collapse in the set, and a missing uid
     * makes the builder throw.
     */
    private ImmutableSet seriesUids(List dataModels)
    {
        com.google.common.collect.ImmutableSet.Builder bldr = ImmutableSet.builder();
        String uid;
        for (Iterator iterator = dataModels.iterator(); iterator.hasNext(); bldr.add(uid))
        {
            DataModel dataModel = (DataModel) iterator.next();
            uid = (String) dataModel.getProperty(DicomAttribute.SeriesInstanceUID);
        }

        return bldr.build();
    }

    private ImmutableSet seriesKeys(List locators)
    {
        com.google.common.collect.ImmutableSet.Builder bldr = ImmutableSet.builder();
        String uid;
        for (Iterator iterator = locators.iterator(); iterator.hasNext(); bldr.add(uid))
        {
            SeriesLocation locator = (SeriesLocation) iterator.next();
            uid = locator.getSeriesUid();
        }

        return bldr.build();
    }

    /**
     * Static accessors through which the anonymous listeners in this class reach its private
     * members.
     */
    public static CompositeCallListener statusListener(SeriesStatusUpdater x0)
    {
        return x0.createStatusListener();
    }

    public static ImmutableSet seriesUidsOf(SeriesStatusUpdater x0, List x1)
    {
        return x0.seriesUids(x1);
    }

    public static ResultListener getListener(SeriesStatusUpdater x0)
    {
        return x0.listener;
    }

    public static ImmutableSet seriesKeysOf(SeriesStatusUpdater x0, List x1)
    {
        return x0.seriesKeys(x1);
    }
}
