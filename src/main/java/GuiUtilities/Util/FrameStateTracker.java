/*
 * Attaches AWT listeners to a window so that moves, resizes, state changes and activations are
 * each reported to one FramePreferenceListener as bounds plus a maximized flag. addBoundsListener
 * is the only public entry point. Each private helper adds one listener. The component and window
 * listeners forward through windowChanges, and the state listener calls the receiver directly.
 * Only Frame instances can report maximized; other windows always report false.
 */
package GuiUtilities.Util;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

public class FrameStateTracker {

    public interface FramePreferenceListener {

        /**
         * Bounds are null when the call comes from a window state change, so implementations must
         * accept a null rectangle.
         */
        public abstract void viewingFrameChanges(Rectangle windowBounds, boolean maximized);

    }

    public static void addBoundsListener(final Window window, final FramePreferenceListener listener) {
        // A null window fails here with NullPointerException before any listener is added. The
        // listener argument is not checked.
        Preconditions.checkNotNull(window);

        addComponentListener(window, listener);
        addWindowStateListener(window, listener);
        addWindowListener(window, listener);
    }

    private static void addComponentListener(final Window window, final FramePreferenceListener listener) {
        window.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent event) {
                windowChanges(window, listener);
            }

            @Override
            public void componentMoved(ComponentEvent event) {
                windowChanges(window, listener);
            }
        });
    }

    private static void addWindowStateListener(final Window window, final FramePreferenceListener listener) {
        window.addWindowStateListener(new WindowStateListener() {

            @Override
            public void windowStateChanged(WindowEvent event) {
                // Passes null for the bounds, so only the maximized flag carries information for
                // this event.
                listener.viewingFrameChanges(null, isMaximized(window));
            }
        });
    }

    private static void addWindowListener(final Window window, final FramePreferenceListener listener) {
        window.addWindowListener(new WindowAdapter() {

            @Override
            public void windowActivated(WindowEvent event) {
                // Logs the window class, title and component name on each activation. It then
                // reports the current bounds, so the receiver catches up with any state it missed.
                DebugUtilities.printTrace(String.format("====[ Activating %s <%s (%s)> ]====",
                        window.getClass().getSimpleName(), getTitle(window), window.getName()));
                windowChanges(window, listener);
            }
        });
    }

    private static void windowChanges(Window window, FramePreferenceListener listener) {
        listener.viewingFrameChanges(window.getBounds(), isMaximized(window));
    }

    private static boolean isMaximized(Window window) {
        // Dialogs and other non-Frame windows keep false, because maximizing is only queried for a
        // Frame.
        boolean maximized = false;

        if (window instanceof Frame) {
            maximized = GuiUtilities.isMaximized((Frame) window);
        }
        return maximized;
    }

    private static String getTitle(Window window) {
        // Fallback for windows that are neither a Frame nor a Dialog.
        String title = "NO TITLE";

        if (window instanceof Frame) {
            title = ((Frame) window).getTitle();
        } else if (window instanceof Dialog) {
            title = ((Dialog) window).getTitle();
        }
        return title;
    }

}
