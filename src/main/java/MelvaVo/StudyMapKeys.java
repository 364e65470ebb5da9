/*
 * The timer only starts a scan: the query runs through an executor built with a bound of 1, and
 * its result comes back through StudyMapKeysScanCallback with Invoker.EVENT_THREAD_INVOKER, which
 * calls process. process groups the rows by study UID. It submits a task-queue page and creates a
 * tracker the first time a study UID appears, and reuses them for later rows. lastScanDate is
 * shared between scans: each scan captures its current value, and process moves it forward to the
 * newest receive date seen. The listener added in initialize reaches the private tracker map
 * through the static accessors.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

/**
 * Shows the studies that the local DICOM store receives, one progress page per study in the task
 * queue. A timer asks the store every 10 s for the instances received since the last scan; each
 * row (a map keyed by the constants below) goes to its study's tracker.
 */
public class StudyMapKeys {
    public static final String INSTANCE_UID_KEY = DicomAttribute.SOPInstanceUID.getName();
    public static final String SERIES_UID_KEY = DicomAttribute.SeriesInstanceUID.getName();
    public static final String STUDY_UID_KEY = DicomAttribute.StudyInstanceUID.getName();
    public static final String SOURCE_AE_TITLE_KEY = DicomStorageDataModel.SOURCE_AE_TITLE.getName();

    /**
     * The Swing Timer counts in milliseconds, so 10 * 1000 gives one scan every 10,000 ms.
     */
    private static final int TIMER_INTERVAL_MS = 10 * 1000;
    /**
     * Row key for an instance's receive date; process reads it to move lastScanDate forward.
     */
    private static final String RECEIVE_DATE_KEY = "LastInstanceReceiveDate";
    private static final TransferActionDescriptor RECEIVE_ACTION = new TransferActionDescriptor("Receive from", "Receive");

    private final PendingTaskManager taskQueue;
    /**
     * Maps a study UID to its StudyReceiveTracker; trackersOf hands out this live map, and the
     * task listener removes entries from it.
     */
    private final Map trackers = new HashMap();
    private final ModelChangeQueue activityChecker = new ModelChangeQueue();
    private final BoundedExecutor executor = new BoundedExecutor(1, CallableUtilities.getDefaultThreadCache());
    /**
     * Starts at construction time, so the first scan asks only for instances newer than this
     * object.
     */
    private Date lastScanDate = new Date();
    private Timer refreshTimer;

    public StudyMapKeys(PendingTaskManager taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void initialize() {
        taskQueue.addListener(new StudyMapKeysTaskListener(this));
        refreshTimer = new Timer(TIMER_INTERVAL_MS, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                scan();
            }
        });
        // Coalescing merges queued timer events into one, so a slow event thread does not run a
        // burst of back-to-back scans.
        refreshTimer.setCoalesce(true);
        refreshTimer.setRepeats(true);
        refreshTimer.start();
    }

    private void scan() {
        // Passes the lastScanDate value held at this moment; a later reassignment in process does
        // not change what this scan queries.
        CallableUtilities.execute(new StudyMapKeysScanCallable(this, new DicomStorageDao(), lastScanDate), new StudyMapKeysScanCallback(this),
                Invoker.EVENT_THREAD_INVOKER, executor);
    }

    private void refreshTrackers() {
        for (Iterator i = trackers.values().iterator(); i.hasNext();) {
            ((StudyReceiveTracker) i.next()).refreshView();
        }
    }

    private void process(List rows) {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            String studyUid = (String) row.get(STUDY_UID_KEY);
            StudyReceiveTracker tracker = (StudyReceiveTracker) trackers.get(studyUid);
            if (tracker == null) {
                // Only the first row of an unknown study submits a page, with
                // Cancellable.NULL_INSTANCE as its cancel target; later rows for that study reuse
                // the stored tracker.
                LoadProgressMeter page = taskQueue.submit(RECEIVE_ACTION, Cancellable.NULL_INSTANCE);
                tracker = new StudyReceiveTracker(studyUid, page, activityChecker, (String) row.get(SOURCE_AE_TITLE_KEY), null, null);
                trackers.put(studyUid, tracker);
            }
            // Every row registers its study and series as pending, including rows of studies that
            // already have a tracker.
            activityChecker.addPending(studyUid, (String) row.get(SERIES_UID_KEY));
            tracker.onStudyUpdated(row);
            Date received = (Date) row.get(RECEIVE_DATE_KEY);
            // Rows without a date are skipped, and an older date never moves the mark back: with
            // rows dated t+8 s then t+5 s, lastScanDate ends at t+8 s.
            if (received != null && received.after(lastScanDate)) {
                lastScanDate = received;
            }
        }
        // Views refresh once per batch, after all rows are applied, not once per row.
        refreshTrackers();
    }

    public static void refresh(StudyMapKeys owner) {
        owner.refreshTrackers();
    }

    public static Map trackersOf(StudyMapKeys owner) {
        // Returns the live map, not a copy, so removals made by the caller change this object's
        // trackers.
        return owner.trackers;
    }

    public static void processResults(StudyMapKeys owner, List rows) {
        owner.process(rows);
    }
}
