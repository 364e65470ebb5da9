/*
 * Runs whole viewer flows against a StandInSession and watches the shared ErrorLogger. Two tests
 * poll its message list, read on the event thread, for a refused wavelet-server connection at the
 * expected host and port. One does so after a search by patient name and a load of the first
 * study's series; the other after a second user logs in, takes the focus and loads a worklist
 * order. The other two tests check when a reported message or error makes the ErrorListDialog
 * appear, depending on the session's popup preference.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Opening a study that the search tool found, as its double click does (DetailPanelData.open), logged in to the image
 * server's stand-in: the series are located on the stand-in's host, their headers are asked of the wavelet server
 * there, at the wavelet server's port, and the refused connection (the stand-in has no pixel socket) reaches the
 * session's error list. Reading a worklist order (its Read: the order's patient searched, its studies' series loaded)
 * goes as far, in its own session when another session's window had the focus last.
 */
class OpenStudyTest {

    @Test
    void theLocatedHostsRefusedWaveletConnectionIsReported() throws Exception {
        // The try-with-resources block closes the session at the end of each test, even when the
        // test fails.
        try (StandInSession standIn = new StandInSession()) {
            copyStudies(standIn);
            // A single clause that matches patient names against the simple pattern roe*.
            final Match byName = new Match(new Clause(new Term(DicomAttribute.PatientName.getName(), Operator.SIMPLE_MATCH, "roe*")));
            // The search reports through a callback; the future carries its result or its
            // exception back to this thread, where get waits at most 20 seconds.
            final CompletableFuture<Object> found = new CompletableFuture<Object>();
            SwingUtilities.invokeAndWait(() -> standIn.session.getDataSource().getModel().startSearch(byName,
                SearchTaskFactory.NO_TASK, true, SearchScope.SEARCH_ALL, new CallAdapter() {
                    @Override
                    public void handleSuccess(Object result) {
                        found.complete(result);
                    }

                    @Override
                    public void handleException(Exception e) {
                        found.completeExceptionally(e);
                    }
                }));
            // The first item of the result is taken as the study; its hidden-series property holds
            // the series list passed to the load.
            final DataModel study = (DataModel) ((ListResult) found.get(20, TimeUnit.SECONDS)).getItems().get(0);
            final List series = (List) study.getProperty(PatientStudyDataModel.HiddenSeriesProperty);

            // Cleared first, so only messages produced by this load can satisfy the wait.
            SwingUtilities.invokeAndWait(() -> ErrorLogger.getInstance().clearMessages());
            SwingUtilities.invokeAndWait(() -> MatchFactory.createListener(standIn.session).onLoadRequest(series,
                LoadRequestType.LOAD_IN_CURRENT));

            waitForRefusedWaveletConnection();
        }
    }

    @Test
    void readingAWorklistOrderEndsAtTheSameConnection() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            copyStudies(standIn);
            // a second user logged in to the same server, whose window had the focus last
            Files.writeString(new File(standIn.dataFolder, "users.properties").toPath(),
                "reader.password = two\nreader.privileges = view_image\n", StandardOpenOption.APPEND);
            new LoginFlow(new ApplicationInitialisationPerformer(new ArgumentParser().parse(new String[] {"-baseURL:" + standIn.baseUrl,
                "-user:reader", "-password:two"}))).startLogin();
            // Takes the first session found for that host and user name, which should be the one
            // just logged in.
            final ProtocolRepository reader = (ProtocolRepository) WorkflowService.getInstance().findSessions("localhost", "reader").get(0);
            try {
                // Focus is given to the reader's frame again on every poll until the workflow
                // service reports the reader as the most recent session.
                StandInSession.waitFor(() -> {
                    SwingUtilities.invokeAndWait(() -> reader.getViewingFrame().windowGainedFocus(null));
                    return WorkflowService.getInstance().getMostRecentSession() == reader;
                });
                SwingUtilities.invokeAndWait(() -> ErrorLogger.getInstance().clearMessages());
                // as the worklist's Read asks the viewer to dictate the order (WorkflowViewerSystem.dictateOrder)
                SwingUtilities.invokeAndWait(() -> WorklistLoader.loadItem(new UniversalWorkflowItemId("A1002", "P1002"),
                    standIn.session, "", WorklistLoadType.DICTATE));

                waitForRefusedWaveletConnection();
            } finally {
                // Closed even when the test fails, so the reader session does not outlive the
                // test.
                WorkflowService.getInstance().closeSession(reader);
            }
        }
    }

    @Test
    void aReportedMessageOpensTheErrorListWhenThePreferenceIsOn() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            final PreferenceNodeManager root = standIn.session.getPreferenceRoot();
            SwingUtilities.invokeAndWait(() -> {
                // Dismisses any error list already showing, so a showing list seen later can only
                // come from this test's reports.
                for (final Window window : Window.getWindows()) {
                    if (window instanceof ErrorListDialog && window.isShowing()) {
                        ((ErrorListDialog) window).ok(); // the earlier tests' messages, shown at login
                    }
                }
            });
            // With the popup preference off, the report below is expected not to open the list;
            // the assertion further down covers it.
            AppearancePreferenceStore.setErrorMessageListDialogPopup(root, false);
            ErrorLogger.getInstance().reportMessage(standIn.session, "Reported, the preference off");
            SwingUtilities.invokeAndWait(() -> AppearancePreferenceStore.setErrorMessageListDialogPopup(root, true));
            // A quiet report is expected not to open the list, even with the preference on.
            ErrorLogger.getInstance().reportMessageQuietly(standIn.session, "Logged quietly");
            // Checked in an event-thread task, which runs only after tasks the earlier reports may
            // have queued there.
            SwingUtilities.invokeAndWait(() -> assertFalse(errorListShowing()));
            // With the preference on, a plain report is expected to show the list; waitFor polls
            // until it does.
            ErrorLogger.getInstance().reportMessage(standIn.session, "Reported");
            StandInSession.waitFor(OpenStudyTest::errorListShowing);
        }
    }

    @Test
    void aReportedErrorOpensTheErrorListAndAQuietOneDoesNot() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            SwingUtilities.invokeAndWait(() -> {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof ErrorListDialog && window.isShowing()) {
                        ((ErrorListDialog) window).ok(); // the earlier tests' messages, shown at login
                    }
                }
                AppearancePreferenceStore.setErrorMessageListDialogPopup(standIn.session.getPreferenceRoot(), true);
            });
            // The quiet and the plain error share the same severity, type and code, so only the
            // reporting call differs.
            ErrorLogger.getInstance().reportErrorQuietly(standIn.session, "Logged quietly", "Logged quietly",
                NotificationSeverity.MINOR, NotificationType.CLIENT_CONFIGURATION, "IV_12");
            SwingUtilities.invokeAndWait(() -> assertFalse(errorListShowing()));
            ErrorLogger.getInstance().reportError(standIn.session, "Reported", "Reported",
                NotificationSeverity.MINOR, NotificationType.CLIENT_CONFIGURATION, "IV_12");
            StandInSession.waitFor(OpenStudyTest::errorListShowing);
        }
    }

    /**
     * True if any ErrorListDialog window is currently showing.
     */
    static boolean errorListShowing() {
        for (final Window window : Window.getWindows()) {
            if (window instanceof ErrorListDialog && window.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static void copyStudies(final StandInSession standIn) throws Exception {
        final File dicom = new File(standIn.dataFolder, "dicom");
        dicom.mkdirs();
        for (final File file : new File("stubs/imageserver/data/dicom").listFiles()) {
            // Files.copy without options fails when the target already exists, so the dicom folder
            // is expected to hold none of these file names yet.
            Files.copy(file.toPath(), new File(dicom, file.getName()).toPath());
        }
    }

    static void waitForRefusedWaveletConnection() throws Exception {
        // the error list is written on the event thread
        final boolean[] reported = new boolean[1];
        StandInSession.waitFor(() -> {
            SwingUtilities.invokeAndWait(() -> {
                for (final Iterator i = ErrorLogger.getInstance().getMessages(); i.hasNext();) {
                    final String message = ((TimestampedMessage) i.next()).format();
                    // The wavelet-server error text and the expected host and port must both
                    // appear in the same formatted message.
                    reported[0] |= message.contains("Error connecting to wavelet server")
                        && message.contains("host 127.0.0.1, port 5020");
                }
            });
            return reported[0];
        });
    }
}
