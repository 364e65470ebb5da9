/*
 * Builds a Viewer frame as a session would, then exercises the cine PlaybackControl that
 * PlaybackSpeedControlFactory makes for the frame's selected ImageView. Buttons are gathered by a
 * depth-first walk of the controls and addressed by position, so the tests depend on that order.
 * The checks cover the forward, faster, loop and stop buttons and what they do to the locked
 * state, index and cine preferences. They also cover the rule that deactivate stops only playback
 * the layout started, unless the lock is on or the user pressed a button. A CinePlayer driven over
 * a proxy view shows that an unlocked view makes playback stop. Each test instance uses its own
 * user name, and that user's preference node is deleted afterwards.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.controlfile.ControlFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The cine controls of a viewing frame, built as the session builds the frame (behind the licence
 * check; the frame holds no images, so the controls run on an empty view).
 */
class CinePlaybackTest {

    /**
     * The nanoTime suffix gives each test a fresh user, so the cine speed and mode written by one
     * test's buttons never reach another.
     */
    private final String user = "cine" + System.nanoTime();
    private Viewer frame;

    @AfterEach
    void closeFrame() throws Exception {
        // frame stays null in tests that never open one, such as losingTheLockStopsPlayback.
        if (frame != null) {
            SwingUtilities.invokeAndWait(() -> frame.setUpContent());
        }
        // removeNode deletes the whole preference subtree of the user, including anything the
        // button clicks stored.
        Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(user)).removeNode();
    }

    /** The frame as ProtocolRepository.createViewingFrame makes it, without the search window. */
    private void openFrame() throws Exception {
        final ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:1/"), false);
        session.setUsername(user);
        session.setUser(UserLoader.createFullUser(user));
        session.setControlFile(new ControlFile(new FileReader("stubs/imageserver/data/control/MelvaVo.cfg"), "MelvaVo.cfg"));
        session.initialise(false, true, true, false, new ArrayList(), false);
        // Built on the event thread; the controller and the frame refer to each other, so setFrame
        // has to follow the frame's construction.
        SwingUtilities.invokeAndWait(() -> {
            final CloseAllStudiesAction controller = new CloseAllStudiesAction(session.getWorkflowRecord(), session.getPriorService());
            frame = new Viewer(session, controller, FrameType.VIEWER);
            controller.setFrame(frame);
            frame.initializeViews();
            frame.activate();
        });
    }

    /**
     * Depth-first in component order, and the tests index into found by position. Buttons nested
     * inside a button are collected too, since AbstractButton is a Container.
     */
    private static void buttons(final Container container, final List found) {
        for (final Component child : container.getComponents()) {
            if (child instanceof AbstractButton) {
                found.add(child);
            }
            if (child instanceof Container) {
                buttons((Container) child, found);
            }
        }
    }

    private void pressEscape(final ImageView view) {
        // A synthetic Escape press, handed straight to the frame model's key binding registry
        // rather than sent through keyboard focus.
        frame.getModel().getKeyBindingRegistry().keyPressed(
            new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void theControlsBelowAViewPlayAtTheChosenSpeedAndStop() throws Exception {
        openFrame();
        SwingUtilities.invokeAndWait(() -> {
            // The frame's cine feature made the model's playback control.
            assertTrue(frame.getModel().getPlaybackControl() instanceof ViewportSyncManager);
            final ImageView view = frame.getSelectedImageView();
            // The layer that ImageViewFactory gives a view of still images.
            final PlaybackControl playback =
                new PlaybackSpeedControlFactory().createImageLayer(view, null, frame.initCloseWindowAction());
            final JComponent controls = playback.getComponent();
            view.setBottomComponent(controls);
            final List found = new ArrayList();
            buttons(controls, found);
            // backward, stop, forward; slower, faster; loop, bounce; the lock
            assertEquals(8, found.size());

            ((AbstractButton) found.get(2)).doClick();
            assertTrue(playback.isLocked(), "forward plays");

            // Read before the faster click, so the assertion compares the new speed with the old
            // one.
            final double speed = AppearancePreferenceStore.getCineSpeed(frame.initCloseWindowAction().getPreferenceNode());
            ((AbstractButton) found.get(4)).doClick();
            assertEquals(10, playback.getIndex());
            assertTrue(AppearancePreferenceStore.getCineSpeed(frame.initCloseWindowAction().getPreferenceNode()) > speed,
                "a faster speed is the user's cine speed");
            ((AbstractButton) found.get(5)).doClick();
            assertSame(LoopMode.LOOP, AppearancePreferenceStore.getCineMode(frame.initCloseWindowAction().getPreferenceNode()));

            // Escape stops what the layout played; what the user started plays on.
            pressEscape(view);
            assertTrue(playback.isLocked());

            ((AbstractButton) found.get(1)).doClick();
            assertFalse(playback.isLocked(), "stop stops");
        });
    }

    @Test
    void stoppingLeavesWhatTheUserStartedOrLockedPlaying() throws Exception {
        openFrame();
        SwingUtilities.invokeAndWait(() -> {
            final ImageView view = frame.getSelectedImageView();
            final PlaybackControl playback =
                new PlaybackSpeedControlFactory().createImageLayer(view, null, frame.initCloseWindowAction());
            final List found = new ArrayList();
            buttons(playback.getComponent(), found);

            // As ViewportSyncManager plays a view of the layout, and stops it (Escape).
            playback.setDisplayState(true, false);
            assertTrue(playback.isLocked() && playback.isReady());
            // deactivate stops playing but leaves the control active.
            playback.deactivate();
            assertFalse(playback.isLocked());
            assertTrue(playback.isActive());

            // The lock button keeps it playing.
            playback.setDisplayState(true, false);
            // Turning the highlight on shows as the lock button (index 7) being selected, and
            // while it is on, deactivate does not stop playback.
            playback.setHighlighted(true);
            assertTrue(((AbstractButton) found.get(7)).isSelected());
            playback.deactivate();
            assertTrue(playback.isLocked());
            playback.setHighlighted(false);

            // Once the user has pressed a button, the layout no longer starts or stops it.
            ((AbstractButton) found.get(1)).doClick();
            playback.setDisplayState(true, false);
            assertFalse(playback.isLocked());
            ((AbstractButton) found.get(2)).doClick();
            playback.deactivate();
            assertTrue(playback.isLocked());
        });
    }

    @Test
    void losingTheLockStopsPlayback() {
        // A view that is never locked; every other call answers nothing.
        final CineView view = (CineView) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { CineView.class, ViewSelection.class },
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
        final CinePlayer player = new CinePlayer(view, true, (ViewSelection) view);
        player.setSource(PlaybackState.PLAY);
        // A single step of a player in PLAY over an unlocked view switches its source to STOP.
        CinePlayer.advance(player);
        assertSame(PlaybackState.STOP, player.getSource());
    }
}
