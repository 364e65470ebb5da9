/*
 * Builds a session whose only closing metadata is one user-preference change tied to a
 * CloseCommand that records each call. It opens one viewer frame for that session, closes the
 * frame through CloseWindowAction, presses Cancel in the prompt that appears, and expects cancel
 * to be the only recorded call. The frame is built and the prompt answered on the event thread,
 * and the user's preference node is removed afterwards.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;

import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Close Window on a session's last window asks about the session's pending changes first; the
 * answer decides what becomes of them.
 */
class CloseWindowActionTest {

    @Test
    void decliningToCloseTheLastWindowKeepsThePendingChanges() throws Exception {
        // The nanoTime suffix gives a user name with no preference node left over from earlier
        // runs.
        final String user = "closing" + System.nanoTime();
        final List<String> done = new ArrayList<String>();
        final CloseCommand command = new CloseCommand() {
            public void save() {
                done.add("save");
            }

            public void discard() {
                done.add("discard");
            }

            public void cancel() {
                done.add("cancel");
            }
        };
        // a session with one pending change, as an unsaved preference is
        final ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:1/"), false) {
            @Override
            public List getClosingMetadata() {
                return List.of(new ClosingMetadata(ClosingContext.USER_PREFERENCE, "The preferences have changed.", command));
            }
        };
        session.setUsername(user);
        session.setUser(UserLoader.createFullUser(user));
        session.setControlFile(new ControlFile(new FileReader("stubs/imageserver/data/control/MelvaVo.cfg"), "MelvaVo.cfg"));
        session.initialise(false, true, true, false, new ArrayList(), false);
        final Viewer[] frame = new Viewer[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                final CloseAllStudiesAction controller = new CloseAllStudiesAction(session.getWorkflowRecord(), session.getPriorService());
                frame[0] = new Viewer(session, controller, FrameType.VIEWER);
                controller.setFrame(frame[0]);
                frame[0].initializeViews();
            });
            // Queued with invokeLater because the prompt may hold the event-thread task until it
            // is answered, and this thread must stay free to find and answer it.
            SwingUtilities.invokeLater(() -> new CloseWindowAction().closeFrame(frame[0]));
            final JOptionPane prompt = StandInSession.findShowing(JOptionPane.class, null);
            SwingUtilities.invokeAndWait(() -> StandInSession.find(prompt, AbstractButton.class, "Cancel").doClick());
            // The prompt must be gone before the check, so the command chosen by the answer has
            // already run.
            StandInSession.waitFor(() -> !prompt.isShowing());
            SwingUtilities.invokeAndWait(() -> assertEquals(List.of("cancel"), done));
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].setUpContent());
            // Removes this user's preference node so that repeated runs do not accumulate nodes.
            Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(user)).removeNode();
        }
    }
}
