/*
 * Collects series instance UIDs through the SeriesTask callbacks, each of which advances the
 * progress meter by one. When getResult is called, every collected UID is recorded as a PENDING
 * OutgoingSeries row for a single DICOM destination. Recording runs through CallableUtilities,
 * whose success callback on the event thread invoker shows the task manager. storeSeries writes
 * one row per UID with the repository user, one shared creation time, and the destination's
 * description, AE title, host and port. It counts failed saves, reports a summary message, and for
 * the PENDING state starts the store SCU send.
 */
package MelvaVo;

import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class OutgoingSeriesSender implements SeriesTask {
	private ProtocolRepository user;
	private final DicomServerInfo destination;
	/**
	 * Filled by execute, applyToSeries and undo. Duplicates are kept, so a UID added twice
	 * produces two rows.
	 */
	private List seriesUids = new ArrayList();

	public OutgoingSeriesSender(DicomServerInfo destination_, ProtocolRepository user_) {
		this.user = user_;
		this.destination = destination_;
	}

	public Void sendAllSeries() throws ViewerFailure {
		sendSeries(seriesUids);
		return null;
	}

	@Override
	public Callable createCallable() {
		return null;
	}

	@Override
	public void applyToSets(Set image_, DicomSeriesHeader series_, SessionSeries viewSeries_, ProgressMeter meter_) throws ViewerFailure {
		// Only advances the meter; this callback collects no UID.
		meter_.advanceMeter(1.0D);
	}

	@Override
	public void execute(DicomSeriesHeader series_, ProgressMeter meter_) throws ViewerFailure {
		this.seriesUids.add(series_.getSeriesInstanceUid());
		meter_.advanceMeter(1.0D);
	}

	@Override
	public void applyToSeries(SessionSeries viewSeries_, DicomSeriesHeader source_, ProgressMeter meter_) throws ViewerFailure {
		this.seriesUids.add(viewSeries_.getSeriesUid());
		meter_.advanceMeter(1.0D);
	}

	@Override
	public void setTimeout(long timeout_) {
	}

	@Override
	public boolean isComplete() {
		return false;
	}

	private void sendSeries(final List uids_) {
		final Callable storePending = new Callable() {
			@Override
			public Void call() throws Exception {
				storeSeries(OutgoingSeries.PENDING, uids_);
				return null;
			}
		};
		CallableUtilities.execute(storePending, (new CallAdapter() {
			@Override
			public void handleSuccess(Object result_) {
				handleResult((Void) result_);
			}

			public void handleResult(Void result_) {
				TaskManagerWindows.showTaskManager();
			}
		}), Invoker.EVENT_THREAD_INVOKER);
	}

	public void storeSeries(OutgoingSeries.StoreState state_, List uids_) {
		// One timestamp is taken before the loop, so every row in a batch shares the same
		// CreatedOn.
		Date now = new Date();
		int errorCount = 0;
		OutgoingSeriesDao dao = new OutgoingSeriesDao();
		Iterator iterator = uids_.iterator();
		String uid;
		while (iterator.hasNext()) {
			uid = (String) iterator.next();
			OutgoingSeries outgoingSeries = new OutgoingSeries();
			outgoingSeries.setProperty(OutgoingSeries.State, state_);
			outgoingSeries.setProperty(OutgoingSeries.CreatedBy, this.user.getUsername());
			outgoingSeries.setProperty(OutgoingSeries.CreatedOn, now);
			outgoingSeries.setProperty(DicomAttribute.SeriesInstanceUID, uid);
			outgoingSeries.setProperty(OutgoingSeries.DestinationDescription, this.destination.getServerDescription());
			outgoingSeries.setProperty(OutgoingSeries.DestinationAeTitle, this.destination.getAeTitle());
			outgoingSeries.setProperty(OutgoingSeries.DestinationHost, this.destination.getHostname());
			outgoingSeries.setProperty(OutgoingSeries.DestinationPort, new Integer(this.destination.getPort()));

			try {
				dao.saveSeries(outgoingSeries);
			} catch (DatabaseException e) {
				// A failed save is counted and logged with a per-series message held in uid. The
				// loop then continues with the next UID.
				++errorCount;
				uid = "Error creating OutgoingSeries for series " + uid + " with destination " + this.destination.getServerDescription() + " (AE Title " + this.destination.getAeTitle() + ")";
				DebugManager.getDefault().printException(uid, e);
			}
		}

		// One user-facing report covers all failures; for example, two failed saves produce "Error
		// sending 2 series to ...".
		if (errorCount > 0) {
			uid = "Error sending " + errorCount + " series to " + this.destination.getDisplayName() + "\n Please contact your PACS administrator.";
			ErrorLogger.getInstance().reportMessage(this.user, uid);
		}

		// Only the PENDING state starts the send; any other state just records the rows.
		if (state_ == OutgoingSeries.PENDING) {
			DicomScpClient.sendStoreScu();
		}
	}

	@Override
	public void undo(DicomSeriesHeader source_, ProgressMeter meter_) throws ViewerFailure {
		// undo collects the UID exactly as execute does.
		this.seriesUids.add(source_.getSeriesInstanceUid());
		meter_.advanceMeter(1.0D);
	}

	@Override
	public Object getResult() throws ViewerFailure {
		return this.sendAllSeries();
	}
}
