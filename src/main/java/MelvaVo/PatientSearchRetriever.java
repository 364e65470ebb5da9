/*
 * Retries retrieval of offline series on a background Timer every ten seconds. Callers group
 * StudySet objects by study UID into StudyToRetrieve entries in seriesById. Each cycle first
 * handles entries already marked finished: it loads their locations and starts retrieval, and
 * drops those left pending. It marks every other entry finished and processes locations for its
 * first study. Series listeners are notified between these steps. The map and the listener sets
 * are guarded by the instance monitor. Listeners are called outside that lock, on a copy of the
 * set.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Retrieves Offline series, handles retry logic, and distributes the
 * retrieved series.
 * 
 */
public class PatientSearchRetriever { 

	/**
	 * Used both as the initial delay and as the period between retrieval cycles.
	 */
	private static final int RETRY_INTERVAL_MS = 10000;

	/**
	 * Static so that each started timer thread gets a distinct numeric suffix.
	 */
	private static int instanceCount = 0;

	private Timer timer;
	private TimerTask retrieveTask;

	private final SearchModel dataSource;

	private Map seriesById;
	private Set seriesListeners;
	private Set studyListeners;
	private MessageSink errorReporter;

	public PatientSearchRetriever(SearchModel dataSource, MessageSink errorSink) {
		this.dataSource = dataSource;
		seriesById = new LinkedHashMap();
		seriesListeners = new LinkedHashSet();
		studyListeners = new LinkedHashSet();
		this.errorReporter = errorSink;
	}

	/**
	 * Stopping first keeps a restart from leaving an earlier timer running; a new Timer is created
	 * because a cancelled java.util.Timer cannot schedule again.
	 */
	public void start() {
		stop();
		retrieveTask = createRetrieveTask();

		timer = new Timer("PatientSearch-Retriever-" + instanceCount++); //$NON-NLS-1$
		timer.schedule(retrieveTask, RETRY_INTERVAL_MS, RETRY_INTERVAL_MS);
	}

	public void stop() {
		// Before the first start there is no task or timer to cancel.
		if (retrieveTask == null)
			return;

		retrieveTask.cancel();
		timer.cancel();
		timer.purge();
	}

	private TimerTask createRetrieveTask() {
		return new TimerTask() {
			@Override
			public void run() {
				runRetrieval(PatientSearchRetriever.this);
			}
		};
	}

	/**
	 * An entry first seen in cycle N is marked finished and its first study's locations are
	 * processed at the end of cycle N. In cycle N+1 its series locations are loaded and retrieval
	 * starts, and if it is then pending it is removed from the map.
	 */
	private void retrieveOfflineSeries() {
		List statusChanged = new ArrayList();
		List namesToLoad = new ArrayList();

		collectSeriesLocations(statusChanged, namesToLoad);

		notifySeriesListeners();

		removeSeries(statusChanged);

		SeriesLocationTask task = dataSource.createResponse();

		task.processLocations(collectRetrievedImages(namesToLoad));
		// A status of 1 is treated as failure and is reported to both the user and the debug log.
		if (task.getStatus() == 1) {
			errorReporter.display("Error retrieving offline images"); //$NON-NLS-1$
			DebugUtilities.printError("Error getting offline studies: " +  //$NON-NLS-1$
							task.getErrorMessage());
		}
	}
				
	/**
	 * Only the first study of each entry is used, and UIDs whose entry has since been removed are
	 * skipped.
	 */
	private synchronized List collectRetrievedImages(List namesToLoad) {
		List result = new ArrayList();
		for (Iterator it = namesToLoad.iterator(); it.hasNext();) {
			String seriesUid = (String) it.next();
			StudyToRetrieve dx = (StudyToRetrieve) seriesById.get(seriesUid);
			if (dx != null) {
				List items = dx.getStudies();
				if (items != null && items.size() > 0) {
					result.add(items.get(0));
				}
			}
		}
		return result;
	}

	/**
	 * Copying under the lock lets a listener register or unregister during refresh() without
	 * concurrent modification; the HashSet copy does not keep registration order.
	 */
	private void notifySeriesListeners() {
		// copy in synch call to avoid concurrent modification...
		Set listeners;
		synchronized (this) {
			listeners = new HashSet(seriesListeners);
		}

		for (Iterator it = listeners.iterator(); it.hasNext();) {
			SeriesRefreshListener l = (SeriesRefreshListener) it.next();
			l.refresh();
		}
	}

	private synchronized void removeSeries(List statusChanged) {
		for (Iterator it = statusChanged.iterator(); it.hasNext();) {
			seriesById.remove(it.next());
		}
	}

	/**
	 * The lock is held for the whole pass, including the dataSource calls; an entry whose location
	 * load fails stays in the map and is tried again next cycle.
	 */
	private synchronized void collectSeriesLocations(List statusChanged, List namesToLoad) {
		for (Iterator it = seriesById.values().iterator(); it.hasNext();) {
			StudyToRetrieve dx = (StudyToRetrieve) it.next();
			if (dx.isFinished()) {
				SeriesLocationTask task = dataSource.createResponse();
				task.loadLocations(dx.getSeriesByUid());
				if (task.getStatus() == 1) {
					errorReporter.display("Error getting image location information"); //$NON-NLS-1$
					DebugUtilities.printError("Error getting series location: " +  //$NON-NLS-1$
									task.getErrorMessage());
				} else {
					dx.startRetrieval();
					if (dx.isPendingRetrieval())
						statusChanged.add(dx.getPrimaryStudyUid());
				}
			} else {
				dx.setFinished(true);
				namesToLoad.add(dx.getPrimaryStudyUid());
			}
		}
	}

	/**
	 * StudySets that share a study UID are collected into one entry; the first one creates it.
	 */
	public synchronized void addImage(StudySet dx) {
		String sid = dx.getStudyUid();
		if (seriesById.containsKey(sid)) {
			StudyToRetrieve st = (StudyToRetrieve) seriesById.get(sid);
			st.addStudy(dx);
		} else {
			StudyToRetrieve st = new StudyToRetrieve(dx);
			seriesById.put(sid, st);
		}
	}

	/**
	 * An unknown UID is ignored, and an entry is dropped once its study count reaches zero.
	 */
	public synchronized void removeImage(StudySet dx) {
		String sid = dx.getStudyUid();
		if (seriesById.containsKey(sid)) {
			StudyToRetrieve st = (StudyToRetrieve) seriesById.get(sid);
			st.removeStudy(dx);
			if (st.getStudyCount() <= 0) {
				// now no longer any studies
				seriesById.remove(sid);
			}
		}
	}

	public synchronized void addSeriesListener(SeriesRefreshListener l) {
		seriesListeners.add(l);
	}

	public synchronized void removeSeriesListener(SeriesRefreshListener l) {
		seriesListeners.remove(l);
	}

	/**
	 * Study listeners must also implement SeriesRefreshListener, or the cast throws. Each one is registered
	 * as a series listener too.
	 */
	public synchronized void addStudyListener(Selectable ec) {
		studyListeners.add(ec);
		addSeriesListener((SeriesRefreshListener) ec);
	}

	/**
	 * Uses the same cast as registration, so the listener must also be a SeriesRefreshListener.
	 */
	public synchronized void removeStudyListener(Selectable ec) {
		studyListeners.remove(ec);
		removeSeriesListener((SeriesRefreshListener) ec);
	}

	public synchronized boolean containsSeries(String seriesUid) {
		return seriesById.containsKey(seriesUid);
	}

	/**
	 * Removes non-editable study listeners from the study set only; they stay registered as series
	 * listeners.
	 */
	public synchronized void removeInvalidStudies() {
		for (Iterator it = studyListeners.iterator(); it.hasNext();) {
			Selectable ps = (Selectable) it.next();
			if (ps.isEditable() == false)
				it.remove();
		}
	}

	/**
	 * Entry point used by the timer task, so a retrieval cycle runs on the timer's thread.
	 */
	public static void runRetrieval(PatientSearchRetriever ot) {
		ot.retrieveOfflineSeries();
	}
}
