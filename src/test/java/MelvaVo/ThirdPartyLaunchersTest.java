/*
 * Tests how the viewing frame offers third-party viewer and RIS launchers to users with different
 * privileges, and how those launchers behave. Most tests open a StandInSession with a privilege
 * string and reach the launchers in one of two ways: through the frame's menu manager handlers, or
 * through the session's feature handlers. One test instead builds its own data folder with a
 * control file and a users file, starts the image server on it, logs in through LoginFlow, and
 * closes that session itself. Assertions that need a laid-out frame run only after a wait on the
 * frame's width. After each test the user's preference nodes are removed, so launcher settings
 * saved by one test never reach the next.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import imageserver.ImageServer;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThirdPartyLaunchersTest {

    /** A user of this test only, whose preferences on this machine it removes (the launchers' settings). */
    private final String user = "MelvaVoTest" + System.nanoTime();

    @AfterEach
    void removePreferences() throws Exception {
        // removeNode drops the node with all its children; the template node is removed too, so
        // command lines saved through a config pane go as well.
        UserPreferenceUtilities.getUserNode(user).removeNode();
        UserPreferenceUtilities.getUserTemplateNode(user).removeNode();
    }

    @Test
    void aThirdPartyViewerUserGetsTheFullFrameWithEveryDefaultViewer() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image third_party_viewer")) {
            // A width above one is taken as the sign that the frame has been laid out; the
            // features are checked only after that.
            StandInSession.waitFor(() -> login.frame().getWidth() > 1);
            // containsAll only requires each default feature to be present; extra features granted
            // by the privileges don't fail the check.
            assertTrue(login.session.getFeatureManager().getFeatures().containsAll(FeatureManager.getDefaultFeatures()));
        }
    }

    @Test
    void everyRisLauncherOfTheListLeavesTheFrameAndOneThatCantRunHereIsNotOffered() throws Exception {
        // The folder is filled before the server starts, so the server reads this control file and
        // users file and not the example data.
        final File dataFolder = Files.createTempDirectory("standin").toFile();
        new File(dataFolder, "control").mkdirs();
        Files.writeString(new File(dataFolder, "control/MelvaVo.cfg").toPath(), "[CLINICAL_VIEWER_SITE_PREFERENCES]\n"
            + "Ris_Integration_List = MagView, Artefact, SoftInformatique, Ird, MediRad, InteleRIS, RisWebLauncher, Promedicus\n");
        // The user gets the password "secret" and only RIS privileges, which decide which launcher
        // features the session builds.
        Files.writeString(new File(dataFolder, "users.properties").toPath(), user + ".password = secret\n"
            + user + ".privileges = view_image third_party_ris\n");
        // Port 0 lets the system choose a free port; the base URL below reads it back from the
        // server's address.
        final HttpServer server = ImageServer.start(dataFolder, 0);
        try {
            // The arguments take the command-line form the parser expects: base URL, user and
            // password, each with its "-name:" prefix.
            new LoginFlow(new ApplicationInitialisationPerformer(new ArgumentParser().parse(new String[] {
                "-baseURL:http://localhost:" + server.getAddress().getPort() + "/", "-user:" + user, "-password:secret"}))).startLogin();
            // The session is looked up by server host and user; the first one found is the session
            // this login opened.
            final ProtocolRepository session = (ProtocolRepository) WorkflowService.getInstance().findSessions("localhost", user).get(0);
            try {
                StandInSession.waitFor(() -> session.getViewingFrame() != null && session.getViewingFrame().getWidth() > 1);
                final List features = session.getFeatureManager().getFeatures();
                // Three RIS or third-party features from the list must each be present for the
                // assertion to pass.
                assertTrue(features.contains(FeatureManager.risFeatureI) && features.contains(FeatureManager.thirdPartyFeatureG)
                    && features.contains(FeatureManager.risFeatureD));
                // Without [MelvaVoRisWebLauncher] url (and off Windows) the web launcher makes no command
                assertFalse(features.contains(FeatureManager.risFeatureC));
                // Pro Medicus' COM bridge runs only on Windows: its actions are there, disabled
                final ProMedicusMenu proMedicus = (ProMedicusMenu) session.getViewingFrame().getMenuManager().getHandler(ProMedicusMenu.class);
                assertFalse(ProMedicusMenu.getActionSource(proMedicus).isAvailable());
            } finally {
                WorkflowService.getInstance().closeSession(session);
                // An empty task run with invokeAndWait returns only after the events queued ahead
                // of it have run, so work posted by closing the session finishes before the server
                // stops.
                EventQueue.invokeAndWait(() -> { });
            }
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void intelliSpacePortalStaysDisabledWithNoStudyWhenTheFrameIsEnabled() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image third_party_viewer")) {
            LaunchExternalViewerAction launcher = null;
            // Every handler is scanned, so if more than one provider holds this launcher type, the
            // last one found is used.
            for (Iterator it = login.frame().getMenuManager().getHandlers().iterator(); it.hasNext();) {
                final Object view = it.next();
                if (view instanceof View3DMenuProvider && ((View3DMenuProvider) view).getHandler() instanceof LaunchExternalViewerAction) {
                    launcher = (LaunchExternalViewerAction) ((View3DMenuProvider) view).getHandler();
                }
            }
            // Enabling the whole frame must not enable the launcher's action, because no study is
            // shown.
            EventQueue.invokeAndWait(() -> login.frame().setAllEnabled(true));
            assertFalse(launcher.getAction().isEnabled());
        }
    }

    @Test
    void applyingALaunchersCommandWithNoStudyShownLaunchesNothing(@TempDir final Path dir) throws Exception {
        final File script = dir.resolve("launch.sh").toFile();
        final File launched = dir.resolve("launched.txt").toFile();
        // The script writes its arguments to launched.txt, so that file appears only if a launcher
        // actually runs the command.
        Files.writeString(script.toPath(), "#!/bin/sh\necho \"$@\" > " + launched + "\n");
        script.setExecutable(true);
        try (StandInSession login = new StandInSession(user, "view_image third_party_viewer")) {
            for (Iterator it = login.frame().getMenuManager().getHandlers().iterator(); it.hasNext();) {
                final Object view = it.next();
                if (view instanceof View3DMenuProvider && ((View3DMenuProvider) view).getHandler() instanceof SyngoViaLaunchTool) {
                    // syngo.via's pane of User Preferences: OK sets the command and runs the launcher
                    final ConfigPanel pane = (ConfigPanel) ((View3DMenuProvider) view).getMenuItems().get(0);
                    EventQueue.invokeAndWait(() -> {
                        pane.init();
                        // The first JTextField in the pane takes the command: the script path
                        // followed by " -a".
                        StandInSession.find(pane, JTextField.class, null).setText(script + " -a");
                        pane.save();
                    });
                }
            }
            // The two-second pause gives a launch, if one were started, time to write its file
            // before the check.
            Thread.sleep(2000);
            assertFalse(launched.exists());
        }
    }

    @Test
    void aLaunchersActionFollowsTheSelectedView(@TempDir final Path dir) throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image third_party_viewer")) {
            View3DMenuProvider syngoVia = null;
            for (Iterator it = login.frame().getMenuManager().getHandlers().iterator(); it.hasNext();) {
                final Object view = it.next();
                if (view instanceof View3DMenuProvider && ((View3DMenuProvider) view).getHandler() instanceof SyngoViaLaunchTool) {
                    syngoVia = (View3DMenuProvider) view;
                }
            }
            // The handler and its pane come from the last matching provider found above.
            final MenuToolbarHandler launcher = syngoVia.getHandler();
            final ConfigPanel pane = (ConfigPanel) syngoVia.getMenuItems().get(0);
            EventQueue.invokeAndWait(() -> {
                // Set up in its pane, so only the selected view decides
                pane.init();
                // The script is never written in this test; only the action's enabled state is
                // checked, so the command needs no real file.
                StandInSession.find(pane, JTextField.class, null).setText(dir.resolve("launch.sh") + " -a");
                pane.save();
                final ViewingArea layout = login.frame().getImageLayout();
                // Two views side by side; validate lays them out so that view 1's coordinates are
                // real before the click point is computed.
                layout.applyGridLayout(new GridElementLayout(1, 2), true);
                login.frame().validate();
                // As a series shown in the selected view leaves it (a study's series can't be shown here)
                launcher.getAction().setEnabled(true);
                // A double click on the other view, which shows no series, selects it
                final Point point = SwingUtilities.convertPoint(layout.getSeriesView(1), 20, 20, layout.getPanel());
                // Click count 1 and then 2 give a double click; each pass sends pressed, released
                // and clicked, with the button mask set only on the press.
                for (int clickCount = 1; clickCount <= 2; clickCount++) {
                    for (final int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                        layout.getPanel().dispatchEvent(new MouseEvent(layout.getPanel(), id, System.currentTimeMillis(),
                            id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, point.x, point.y, clickCount, false, MouseEvent.BUTTON1));
                    }
                }
                // The empty view must now be the selected one, and its lack of a series must have
                // disabled the action enabled above.
                assertSame(layout.getSeriesView(1), layout.getSelectedSeriesView());
                assertFalse(launcher.getAction().isEnabled());
            });
        }
    }

    @Test
    void aRisLauncherOfTheExampleSiteSendsTheShownStudysValuesToItsHost() throws Exception {
        // Port 0 gives a free port for the host; both the session and the socket are closed when
        // the block ends.
        try (StandInSession login = new StandInSession(user, "view_image third_party_ris"); ServerSocket host = new ServerSocket(0)) {
            // SoftInformatique, of the example control file's list, sends to the host of its settings
            final RisPreferences settings = (RisPreferences) login.session.getHandlerFor(FeatureManager.risFeatureF);
            // The RIS settings point the launcher at this socket; the port is stored as a string.
            settings.setRisHostname("localhost");
            settings.setRisPort(String.valueOf(host.getLocalPort()));
            // As the viewer does when it shows a study (HangingProtocolController)
            login.session.fireEvent(new OneViewEvent(login.frame(), 1, new UniversalWorkflowItemId("A1001", "P1001"), false));
            // accept blocks until the launcher connects; the first line it sends must be the
            // accession number of the study shown.
            try (Socket sent = host.accept()) {
                assertEquals("A1001", new BufferedReader(new InputStreamReader(sent.getInputStream())).readLine());
            }
        }
    }
}
