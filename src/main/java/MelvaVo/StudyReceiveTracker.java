/*
 * Tracks which instance UIDs have arrived in each series of one study and keeps a
 * LoadProgressMeter showing the counts, patient name, study date and source AE title. Instances
 * come in through onImageReceived, onStudyUpdated or addInstance. Until a lookup has been
 * submitted, each added instance calls fetchStudyDetails. Unless all three details are already
 * known, that method searches for the study and its storage records on a shared single-thread
 * executor and applies the result on the event thread. refreshView builds the title and status
 * text and chooses an active or done state from a 30 second recent-activity window and the
 * ModelChangeQueue. When that window is still open it schedules one more refresh. The static
 * methods at the end expose the private lookups and setters to other code.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.viewer.dicomstorage.database.DicomStorageDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Timer;

/**
 * Tracks the instances received for one study, grouped by series, and keeps a LoadProgressMeter view
 * up to date with patient, date and source details.
 */
public class StudyReceiveTracker {
    /**
     * One worker thread shared by every tracker, so detail lookups for all studies are queued and
     * run one at a time.
     */
    private static BoundedExecutor               executor   = new BoundedExecutor(1, CallableUtilities.getDefaultThreadCache());
    /**
     * Shared by all trackers; refreshView uses it to render the study date in the locale's short
     * form.
     */
    private static final DateFormat              dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Maps a series UID to a Set of its instance UIDs; the set drops a repeated instance UID, so
     * it is not counted twice.
     */
    private final Map                            seriesImages;
    private final LoadProgressMeter                 view;
    private String                               studyUid;
    /**
     * Set once a lookup is submitted and never cleared, so addInstance stops calling
     * fetchStudyDetails after the first submission, even if that lookup fails.
     */
    private boolean                              fetchStarted = false;
    private java.util.Date                       studyDate;
    private String                               patientName;
    private String                               sourceAeTitle;
    // Last image received for this study.
    private Date                                 lastImageTime;
    // Earliest image received for this study.
    private Date                                 earliestImageTime;
    /**
     * Consulted by refreshView to tell whether the study still has activity pending outside this
     * tracker.
     */
    private ModelChangeQueue                     activityChecker;

    public StudyReceiveTracker(String studyUid, LoadProgressMeter view, ModelChangeQueue activityChecker,
            String sourceAeTitle, String patientName, java.util.Date studyDate) {
        seriesImages = new HashMap();
        this.view = view;
        this.studyUid = studyUid;
        this.activityChecker = activityChecker;
        // The epoch start stands for "no image yet", so any real receive time passed to
        // onStudyUpdated is later and replaces it.
        lastImageTime = new Date(0);
        // Starts at the view's start time; onStudyUpdated only ever moves it earlier.
        earliestImageTime = new Date(view.getStatus().getStartTime());
        setSourceAeTitle(sourceAeTitle);
        setPatientName(patientName);
        this.studyDate = studyDate;
    }

    /**
     * Records now as the latest activity and pushes it to the view's value without redrawing the
     * text. The next refreshView then counts the study as recently active for 30 seconds.
     */
    public void markActivity() {
        lastImageTime = new Date(System.currentTimeMillis());
        view.setValue(lastImageTime.getTime());
    }

    private void setSourceAeTitle(String sourceAeTitle) {
        // Blank input is ignored, so a known AE title is never replaced by an empty one from a
        // later update.
        if (StringCheck.isStringBlank(sourceAeTitle) == true) {
            return;
        }
        this.sourceAeTitle = sourceAeTitle;
    }

    private void setPatientName(String name) {
        if (StringCheck.isStringBlank(name) == true) {
            return;
        }
        // Only non-blank names are stored, in the form produced by formatPatientName.
        this.patientName = DicomTagFormatterUtilities.formatPatientName(name);
    }

    public void fetchStudyDetails() {
        // When all three details are known nothing is queried and fetchStarted stays false.
        if (sourceAeTitle != null && patientName != null && studyDate != null) {
            return; // Already have the info we need.
        }
        Callable callable = new Callable() {
            // Runs on the executor thread. It returns null when the study search does not give
            // exactly one model or the storage search returns null. Otherwise it returns an array
            // of patient name, display name of the source AE title and study date, in that order.
            public Object call() throws Exception {
                StudySearcher factory = new StudySearcher();
                DataModel studyModel = findStudyModel(factory, StudyReceiveTracker.this.studyUid);

                if (null == studyModel) {
                    return null;
                }
                // The storage records are found with the same study-UID match used for the study
                // itself.
                List storageModels = factory.search(createStudyMatch(StudyReceiveTracker.this.studyUid));

                if (null == storageModels) {
                    return null;
                } else {
                    String sourceAeTitle = getSourceAeTitleFrom(StudyReceiveTracker.this, storageModels);

                    return new Object[] {studyModel.getProperty(DicomAttribute.PatientName),
                                    StudyReceiveTracker.toDisplayName(sourceAeTitle),
                                    studyModel.getProperty(DicomAttribute.StudyDate)};
                }
            }
        };

        CallAdapter callAdapter = new CallAdapter() {
            // Runs on the event thread through EVENT_THREAD_INVOKER. A null result leaves the
            // tracker unchanged. The array indices must follow the callable's order. A blank name
            // or title is ignored by the setters, but the date is assigned even when null.
            public void handleSuccess(Object result) {
                Object[] response = (Object[])result;

                if (null == response) {
                    return;
                }

                StudyReceiveTracker.this.setPatientName((String)response[0]);
                StudyReceiveTracker.this.setSourceAeTitle((String)response[1]);
                StudyReceiveTracker.this.studyDate = (Date)response[2];
                refreshView();
            }

            // Failures are dropped; since fetchStarted stays true, addInstance never resubmits the
            // lookup.
            public void handleException(Exception exception) {
            }
        };

        // Set before submission so that instances arriving while the lookup runs do not submit a
        // second one.
        fetchStarted = true;
        CallableUtilities.execute(callable, callAdapter, Invoker.EVENT_THREAD_INVOKER, executor);
    }

    /**
     * Returns the first non-blank SOURCE_AE_TITLE in list order, or an empty string when no record
     * has one.
     */
    private String findSourceAeTitle(List storageModels) {
        String sourceAeTitle = "";

        for (Iterator it = storageModels.iterator(); it.hasNext();) {
            DataModel storageModel = (DataModel)it.next();
            String aetitle = (String)storageModel.getProperty(DicomStorageDataModel.SOURCE_AE_TITLE);

            if (!StringCheck.isStringBlank(aetitle)) {
                sourceAeTitle = aetitle;

                break;
            }
        }

        return sourceAeTitle;
    }

    /**
     * Returns the display name of the first configured PACS entry whose AE title equals the
     * argument, or the argument unchanged when none matches; the argument must not be null.
     */
    private static String lookupDisplayName(String aeTitle) {
        List aeInfos = WorkstationConfig.getInstance().getPacsAeInfos();

        for (Iterator it = aeInfos.iterator(); it.hasNext();) {
            DicomServerInfo aeInfo = (DicomServerInfo)it.next();

            if (aeTitle.equals(aeInfo.getAeTitle())) {
                return aeInfo.getDisplayName();
            }
        }

        return aeTitle;
    }

    /**
     * Asks for at most one result; zero models or any count other than one yields null.
     */
    private static DataModel queryStudyModel(StudySearcher factory, String key) throws Exception {
        List models = factory.search(buildStudyMatch(key), 1);

        if (models.size() != 1) {
            return null;
        }

        return (DataModel)models.get(0);
    }

    /**
     * Builds a match holding one clause with a single StudyInstanceUID EQUALS term for the key.
     */
    private static Match buildStudyMatch(String key) {
        Clause clause = new Clause();

        clause.addTerm(new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, key));

        Match match = new Match();

        match.addClause(clause);

        return match;
    }

    public LoadProgressMeter getView() {
        return view;
    }

    /**
     * getMessage, getValue and getLabel are taken as the instance, series and study UIDs in that
     * order. A study UID mismatch throws inside addInstance before the receive time is updated.
     */
    public void onImageReceived(MessageException message) {
        addInstance(message.getMessage(), message.getValue(), message.getLabel());
        lastImageTime = new Date(System.currentTimeMillis());
        refreshView();
    }

    /**
     * Requires a Date under "LastInstanceReceiveDate"; the latest time only moves later and the
     * earliest only earlier. For example, with a latest of 10:00 a 09:59 receive leaves it alone
     * but can lower the earliest. The view is not refreshed here.
     */
    public void onStudyUpdated(Map status) {
        String instanceUid = (String)status.get(StudyMapKeys.INSTANCE_UID_KEY);
        String seriesUid = (String)status.get(StudyMapKeys.SERIES_UID_KEY);
        String studyUid = (String)status.get(StudyMapKeys.STUDY_UID_KEY);
        setSourceAeTitle((String)status.get(StudyMapKeys.SOURCE_AE_TITLE_KEY));

        Date instanceReceivedTime = (Date)status.get("LastInstanceReceiveDate");

        lastImageTime = lastImageTime.getTime() < instanceReceivedTime.getTime() ? instanceReceivedTime : lastImageTime;
        earliestImageTime = earliestImageTime.getTime() > instanceReceivedTime.getTime()
                ? instanceReceivedTime
                : earliestImageTime;
        addInstance(instanceUid, seriesUid, studyUid);
    }

    public void addInstance(String instanceUid, String seriesUid, String studyUid) {
        // An instance from another study throws IllegalStateException and nothing is recorded.
        if (!studyUid.equals(this.studyUid)) {
            throw new IllegalStateException("Study instance uids don't match. Got " + studyUid + " expected "
                                            + this.studyUid);
        }

        Set sInstanceUids = (Set)seriesImages.get(seriesUid);

        // The first instance of a series creates its set; put stores it again either way.
        if (sInstanceUids == null) {
            sInstanceUids = new HashSet();
        }

        sInstanceUids.add(instanceUid);
        seriesImages.put(seriesUid, sInstanceUids);

        if (fetchStarted == false) {
            fetchStudyDetails();
        }
    }

    /**
     * Pushes the source AE title, which may still be null, into the view's title property. It then
     * sets title, status text and task state, and the progress value and maximum. The one-shot
     * timer below calls it again.
     */
    public void refreshView() {
        view.getDataModel().setProperty(QueueManagerWindow.titleProperty.getModelProperty(), sourceAeTitle);

        int numImages = countImages(seriesImages);
        String studyDate = this.studyDate != null
                ? dateFormat.format(this.studyDate)
                : "";
        String text = "";

        if (patientName != null) {
            text = "" + patientName + " - Study date: " + studyDate;
            view.setTitle(text);
        } else {
            view.setTitle("Receiving Study...");
        }

        // With no series yet the status reads waiting and the state is pending; the progress
        // values and the activity timer are skipped.
        if (seriesImages.size() == 0) {
            view.setStatusText("Waiting for first image...");
            view.setListener(TaskState.pending);

            return;
        } else {
            // For example, two series holding 3 and 4 instances give "2 series, 7 images"; a
            // single instance gives "1 series, 1 image".
            text = "" + seriesImages.size() + " series, " + numImages + " image" + ((numImages > 1)
                    ? "s"
                    : "");
        }

        view.setStatusText(text);

        // True when the last image time falls within the past 30,000 ms.
        boolean recentActivity = lastImageTime.getTime() > System.currentTimeMillis() - 1000 * 30;
        boolean hasActivity = activityChecker.containsStudy(studyUid);

        // Refresh again once the recent-activity window has passed.
        if (recentActivity && !hasActivity) {
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshView();
                }
            };
            // For a last image 12 s ago the delay is 30,000 − 12,000 = 18,000 ms, so the refresh
            // lands as the window closes; Math.max keeps it at least 1 ms.
            int delay = (int)Math.max(1, 1000 * 30 - (System.currentTimeMillis() - lastImageTime.getTime()));
            Timer t = new Timer(delay, listener);

            // Fires only once; any later refresh schedules its own timer if the window is still
            // open.
            t.setRepeats(false);
            t.start();
        }

        // Busy while the queue still holds the study or an image arrived in the last 30 seconds,
        // otherwise done.
        boolean indeterminate = (hasActivity || recentActivity);

        view.setListener((indeterminate)
                ? TaskState.active
                : TaskState.done);

        // The value is the latest receive time and the maximum the earliest one.
        view.setValue(lastImageTime.getTime());
        view.setMaximum(earliestImageTime.getTime());
        view.setIndeterminate(indeterminate);
    }

    /**
     * Sums the set sizes of all series; an instance UID is only deduplicated within its own
     * series.
     */
    private int countImages(Map series) {
        int result = 0;

        for (Iterator it = series.values().iterator(); it.hasNext();) {
            result += ((Set)it.next()).size();
        }

        return result;
    }

    public static String getStudyUid(StudyReceiveTracker porter) {
        return porter.studyUid;
    }

    public static DataModel findStudyModel(StudySearcher factory, String key) throws Exception {
        return queryStudyModel(factory, key);
    }

    public static Match createStudyMatch(String key) {
        return buildStudyMatch(key);
    }

    public static String getSourceAeTitleFrom(StudyReceiveTracker porter, List storageModels) {
        return porter.findSourceAeTitle(storageModels);
    }

    public static String toDisplayName(String sourceAeTitle) {
        return lookupDisplayName(sourceAeTitle);
    }

    public static void setPatientNameOf(StudyReceiveTracker porter, String name) {
        porter.setPatientName(name);
    }

    public static void setSourceAeTitleOf(StudyReceiveTracker porter, String aeTitle) {
        porter.setSourceAeTitle(aeTitle);
    }

    /**
     * Assigns and returns the date without refreshing the view.
     */
    public static java.util.Date setStudyDateOf(StudyReceiveTracker porter, java.util.Date studyDate) {
        return porter.studyDate = studyDate;
    }
}
