package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.controlfile.ControlFile;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.prefs.Preferences;
import java.util.stream.IntStream;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Lock Session (the frame's menu item) hides the session's frames and its search tool behind the
 * lock window and ends the server session; the user's password unlocks the same session with a new
 * server session, and the search tool shows again.
 */
class SessionLockingTest {

    @Test
    void lockSessionHidesTheFramesUntilThePasswordUnlocksTheSameSession() throws Exception {
        try (StandInSession login = new StandInSession()) {
            final ProtocolRepository session = login.session;
            final String sessionId = session.getSessionId();
            EventQueue.invokeAndWait(() -> session.getSearchFrame().setVisible(true));
            EventQueue.invokeAndWait(() -> login.menuItem("Lock Session").doClick());
            assertTrue(session.isLocked());
            assertFalse(login.frame().isVisible());
            assertFalse(session.getSearchFrame().isVisible());
            assertNull(session.getSessionId());

            final JPasswordField password = StandInSession.findShowing(JPasswordField.class, null);
            // The Password label beside it is in the theme's text colour, readable on the lock window in every theme
            assertEquals(UIManager.getColor("Label.foreground"), password.getParent().getComponent(0).getForeground());
            // The unlock login runs on its own thread; it takes the window's answer once it has
            // shown the window again.
            Thread.sleep(1000);
            // Enter with no password: its message shows in the label's colour too
            final BufferedImage message = new BufferedImage(300, 30, BufferedImage.TYPE_INT_RGB);
            EventQueue.invokeAndWait(() -> SwingUtilities.getRootPane(password).getDefaultButton().doClick());
            EventQueue.invokeAndWait(() -> password.getParent().getComponent(3).paint(message.getGraphics()));
            assertTrue(IntStream.range(0, 300 * 30).anyMatch(i -> message.getRGB(i % 300, i / 300) == UIManager.getColor("Label.foreground").getRGB()));
            EventQueue.invokeAndWait(() -> {
                password.setText(StandInSession.PASSWORD);
                SwingUtilities.getRootPane(password).getDefaultButton().doClick();
            });
            StandInSession.waitFor(() -> !session.isLocked());
            StandInSession.waitFor(() -> login.frame().isVisible());
            StandInSession.waitFor(() -> session.getSearchFrame().isVisible());
            assertNotNull(session.getSessionId());
            assertNotEquals(sessionId, session.getSessionId());
            assertEquals(1, WorkflowService.getInstance().findSessions("localhost", "radiologist").size());

            // Closed while locked (Log Out or Exit from another session's frame), it takes its lock window along
            StandInSession.waitFor(() -> {
                EventQueue.invokeAndWait(() -> login.menuItem("Lock Session").doClick());
                return session.isLocked();
            });
            final Window lockWindow = SwingUtilities.getWindowAncestor(StandInSession.findShowing(JPasswordField.class, null));
            // Its unlock login shows it again on its own thread first, as above
            Thread.sleep(1000);
            WorkflowService.getInstance().closeSession(session);
            StandInSession.waitFor(() -> !lockWindow.isShowing());
        }
    }

    @Test
    void lockingAnExternalSessionClosesEachOfItsViewers() throws Exception {
        // An external session (-nodirect) closes its views when it locks; here two viewing frames
        final String user = "locking" + System.nanoTime();
        final ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:1/"), false);
        session.setUsername(user);
        session.setUser(UserLoader.createFullUser(user));
        session.setControlFile(new ControlFile(new FileReader("stubs/imageserver/data/control/MelvaVo.cfg"), "MelvaVo.cfg"));
        session.initialise(false, true, true, false, new ArrayList(), false);
        try {
            EventQueue.invokeAndWait(() -> {
                for (int i = 0; i < 2; i++) {
                    final CloseAllStudiesAction controller = new CloseAllStudiesAction(session.getWorkflowRecord(), session.getPriorService());
                    final Viewer frame = new Viewer(session, controller, FrameType.VIEWER);
                    controller.setFrame(frame);
                    frame.initializeViews();
                    session.addViewer(frame);
                }
                new ConnectionInfoAdapter(session).closeAllViews();
                assertTrue(session.getViewers().isEmpty());
            });
        } finally {
            EventQueue.invokeAndWait(() -> new ArrayList<Viewer>(session.getViewers()).forEach(Viewer::setUpContent));
            Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(user)).removeNode();
        }
    }
}
