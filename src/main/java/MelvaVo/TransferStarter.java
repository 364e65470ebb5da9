package MelvaVo;

import ZentaLia.Client.MoveClient;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

/**
 * Starts the move of a series from a DICOM server to this viewer's own receiver and waits until
 * the series starts to arrive in the local store. The tracker it returns then follows the arrival
 * of the series' images.
 */
public class TransferStarter
{
    /** How long a moved series may take to start arriving. */
    private static final long ARRIVAL_TIMEOUT_MS = 5 * 60 * 1000;

    /**
     * @throws Exception the move's failure, or the timeout while waiting for the series
     */
    public static DicomLoadTracker startTransfer(DicomConnectionParameters connection, String seriesUid, DataModel series)
        throws Exception
    {
        SeriesIdentity identity = new SeriesIdentity(series);
        final MoveClient move = MoveClientFactory.createSeriesMoveClient(connection, identity.getStudyUid(), seriesUid);
        final SeriesLocator localStore = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
        // The waiter completes this controller; get below blocks until it does or fails.
        final BasicTaskController arrival = new BasicTaskController(move, new CallAdapter(), Invoker.NULL_INVOKER);
        final SeriesArrivalWaiter waiter = new SeriesArrivalWaiter(identity, arrival, localStore, connection.getCalledAe(), move,
            ARRIVAL_TIMEOUT_MS);
        // The move runs on this thread through the synchronous invoker, so the waiter must already
        // be watching before it starts.
        waiter.start();
        // A failed move ends the wait with its failure.
        CallableUtilities.execute(move, new CallAdapter()
        {
            @Override
            public void handleException(Exception e)
            {
                // The waiter is stopped first, then the move's failure is set so that get throws
                // it.
                waiter.stop();
                arrival.setException(e);
            }
        }, Invoker.SYNCHRONOUS_INVOKER);
        // Blocks until the series starts arriving, the move fails or the timeout passes. A set
        // failure is thrown from here.
        DicomLoadTracker tracker = (DicomLoadTracker) arrival.get();
        // The receiver's announcement ends the wait before the store lookup gave the location.
        if (!tracker.hasSeriesLocation())
        {
            // Builds the location in the local store from a study lookup of the series UID.
            DataModelItem location = new DataModelItem(seriesUid, StudySearcher.findStudy(seriesUid));
            location.setDataSource(localStore);
            tracker.setSeriesLocation(location);
        }
        return tracker;
    }
}
