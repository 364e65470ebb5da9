/*
 * Singleton that collects series events and turns each one into a background task. The task
 * installs stored instance files into open sessions' series and announces newly stored series.
 * enqueue adds an event under a lock on the singleton, then runs the flush through a
 * RateLimitedRunnable. The flush swaps out the pending list under the same lock and schedules one
 * task per event on the viewer's task scheduler. Every task built here, including those from
 * scheduleSeriesInstall, passes batchDelayMs (60 000 ms) and taskTimeoutMs (1 800 000 ms, 30
 * minutes) to AbstractBackgroundTask.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.Gui.Mainframe.CViewer;

import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.RateLimitedRunnable;
import com.syrobex.tools.lib.backgroundthread.AbstractBackgroundTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SeriesEventBatcher {
	private static long batchDelayMs = 60000L;

	private static long taskTimeoutMs = 1800000L;
	private static SeriesEventBatcher instance = new SeriesEventBatcher();
	/**
	 * The list reference is volatile because the flush replaces it; adding to the list happens
	 * only while holding the lock on instance.
	 */
	private volatile Collection pendingEvents;
	private final RateLimitedRunnable rateLimiter;

	private SeriesEventBatcher() {
		pendingEvents = new ArrayList();
		// enqueue never runs the flush task directly, only through this limiter, which is given
		// 1000 ms.
		rateLimiter = new RateLimitedRunnable(createFlushTask(), 1000L);
	}

	public static SeriesEventBatcher getInstance() {
		return instance;
	}

	private Runnable createFlushTask() {
		return new Runnable() {
			@Override
			public void run() {
				Collection flushed;
				// swap in an empty batch while holding the same lock as enqueue
				synchronized (instance) {
					// Events enqueued after this swap go into the new list and wait for a later
					// flush.
					flushed = pendingEvents;
					pendingEvents = new ArrayList();
				}
				Iterator iter = flushed.iterator();
				while (iter.hasNext()) {
					MessageException event = (MessageException) iter.next();
					// A failure on one event is logged, and the remaining events are still
					// scheduled.
					try {
						SeriesEventBatcher.this.scheduleEvent(event);
					} catch (Exception e) {
						Log.exception("Event processing failed", e);
					}
				}
			}
		};
	}

	public void enqueue(MessageException event) throws Exception {
		synchronized (instance) {
			pendingEvents.add(event);
		}
		// Runs after the lock is released.
		rateLimiter.run();
	}

	private void scheduleEvent(final MessageException event) {
		// The event's key, text, label and value are used as patient id, study accession, study
		// UID and series UID. The task first installs only instances missing from the series
		// (force is false), then adds the series to sessions for that patient, then fires the
		// event on ExceptionDispatcher. If installing throws, the later steps are skipped.
		AbstractBackgroundTask task = new AbstractBackgroundTask(batchDelayMs, taskTimeoutMs) {
			@Override
			public boolean execute() throws Exception {
				SeriesEventBatcher.installFilesOrNotify(event.getKey(), event.getText(), event.getLabel(), event.getValue(), false);
				SeriesEventBatcher.dispatchToSeries(event);
				ExceptionDispatcher.getInstance().fireEvent(event);
				return true;
			}

			@Override
			public void cleanUp() {
			}
		};
		CViewer.getTaskScheduler().schedule(task);
	}

	/**
	 * With force true, every stored instance of the series is listed, even ones the series already
	 * holds.
	 */
	public static void scheduleSeriesInstall(final SeriesHeader header) {
		AbstractBackgroundTask task = new AbstractBackgroundTask(batchDelayMs, taskTimeoutMs) {
			@Override
			public boolean execute() throws Exception {
				String patientId = header.getPatientId();
				String studyAccess = header.getStudyAccessionNumber();
				String studyId = header.getStudyInstanceUid();
				String seriesId = header.getSeriesInstanceUid();

				SeriesEventBatcher.installFilesOrNotify(patientId, studyAccess, studyId, seriesId, true);
				return true;
			}

			@Override
			public void cleanUp() {
			}
		};
		CViewer.getTaskScheduler().schedule(task);
	}

	/**
	 * On failure, a localized message naming the series is reported on the event thread, and the
	 * exception is rethrown so the task sees the failure.
	 */
	private static void installFilesOrNotify(String patientId, String studyAcc, String studyId, final String seriesId, boolean force) throws Exception {
		try {
			installIntoSeries(patientId, studyAcc, studyId, seriesId, force);
		} catch (Exception e) {
			EventQueueUtilities.invokeNowOrLater(new Runnable() {
				@Override
				public void run() {
					ErrorLogger.getInstance().reportMessage(WorkflowService.getInstance().getMostRecentSession(),
							MessageFormat.format(Messages.localize("SeriesSetManager.FailedToInstallFilesInSeries.Error.Message"), new Object[] { seriesId }));
				}
			});
			throw e;
		}
	}

	/**
	 * Sessions that do not hold the series are skipped. For the others, the series acquired here
	 * is released in finally, even when collecting or firing throws.
	 */
	private static void installIntoSeries(final String patientId, final String studyAcc, final String studyId, final String seriesId, boolean force) {
		Iterator iter = WorkflowService.getInstance().getSessions().iterator();
		while (iter.hasNext()) {
			ProtocolRepository repo = (ProtocolRepository) iter.next();
			SeriesSet seriesSet = repo.getSeriesSet();
			SessionSeries matchingSeries = seriesSet.acquireSeries(seriesId);
			if (matchingSeries == null) {
				continue;
			}
			try {
				final List events = collectItems(matchingSeries, force);
				queueSeriesUpdate(repo, patientId, studyAcc, studyId, seriesId, events);
			} finally {
				matchingSeries.release();
			}
		}
	}

	/**
	 * The SOP instance UIDs that the local store holds for the series and the series does not
	 * (all of them with force). A store failure is thrown on, and reported by installFilesOrNotify.
	 */
	private static List collectItems(SessionSeries series, boolean force) {
		List items = new ArrayList();
		try {
			for (Iterator i = new DicomStorageDao().findSopInstanceUids(series.getSeriesUid()).iterator(); i.hasNext();) {
				String sopInstanceUid = (String) i.next();
				if (force || !series.containsInstance(sopInstanceUid)) {
					items.add(sopInstanceUid);
				}
			}
		} catch (DatabaseException e) {
			throw new IllegalStateException("Cannot read the stored instances of series " + series.getSeriesUid(), e);
		}
		return items;
	}

	/**
	 * Only sessions that have the event's patient but not its series are updated. A missing local
	 * data source throws IllegalStateException, which stops the loop and fails the task.
	 */
	private static void dispatchToSeries(final MessageException record) {
		Iterator repos = WorkflowService.getInstance().getSessions().iterator();
		while (repos.hasNext()) {
			ProtocolRepository repo = (ProtocolRepository) repos.next();
			SeriesSet seriesSet = repo.getSeriesSet();
			if ((seriesSet.containsPatient(record.getKey())) && (!seriesSet.containsSeries(record.getValue()))) {
				SeriesLocator locator = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
				if (locator == null) {
					throw new IllegalStateException("LocalDataSource cannot be null!");
				}
				if (loadSeriesModel(seriesSet, record.getValue(), locator))
					queueEvent(repo, record);
			}
		}
	}

	/**
	 * Any Throwable while loading is logged and reported as false, so no SeriesAddedRecord is
	 * fired for that session.
	 */
	private static boolean loadSeriesModel(SeriesSet seriesSet, String seriesUid, SeriesLocator locator) {
		DicomStorageDao dao = new DicomStorageDao();
		try {
			DataModel dme = dao.findSeriesAndStudy(seriesUid);
			DataModelSeriesHeader seriesHeader = new DataModelSeriesHeader(dme);
			DataModelItem dataSource = new DataModelItem(seriesUid, dme);
			SessionSeries series = seriesSet.getOrCreateSeriesWithDataSource(seriesHeader, locator);
			series.setLocation(dataSource);
			// The series returned by getOrCreateSeriesWithDataSource is released once its location
			// is set.
			series.release();
			return true;
		} catch (Throwable t) {
			Log.exception("Cannot find the series and study DataModel", t);
		}
		return false;
	}

	private static void queueEvent(ProtocolRepository repo, DicomStorageSeriesEvent event) {
		repo.fireEvent(new SeriesAddedRecord(repo, event.getKey(), event.getText(), event.getLabel(), event.getValue()));
	}

	/**
	 * No record is fired for a null or empty list, for example when every stored instance is
	 * already in the series.
	 */
	private static void queueSeriesUpdate(ProtocolRepository repo, String patientId, String studyAcc, String studyId, String seriesId, List events) {
		if (events == null) {
			return;
		}
		if (events.isEmpty()) {
			return;
		}
		repo.fireEvent(new CollectedItemsRecord(repo, patientId, studyAcc, studyId, seriesId, events));
	}
}
