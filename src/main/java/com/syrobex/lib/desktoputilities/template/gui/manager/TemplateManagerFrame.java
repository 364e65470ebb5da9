/*
 * Owns the template manager's JFrame and ties its visibility to the session: while registered, a
 * listener hides the frame when the session id is about to be invalidated and shows it again when
 * the id is renewed. The listener is added on the first show and removed in close, so a frame that
 * was never shown, or was closed through close, does not react to session changes.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class TemplateManagerFrame {

    private static final String WINDOW_TITLE = "Manage Report Templates";
    private static final ImageIcon WINDOW_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");
    /**
     * 1024x768 is both the frame's starting size and the default size passed to
     * WindowPreferenceUtils.
     */
    private static final Dimension WINDOW_SIZE = new Dimension(1024, 768);

    private final JFrame mFrame;
    private final SessionIdTracker mSessionIdTracker;
    private final SessionIdListener mSessionIdTrackerListener;

    public TemplateManagerFrame(Component parent, PreferenceNodeInterface localPreferences,
            SessionIdTracker sessionIdTracker) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mSessionIdTracker = sessionIdTracker;
        mFrame = createTemplateManagerWindow(parent, localPreferences);
        // The listener is kept in a field so close removes the same instance that show added, and
        // the frame holds a reference to it for as long as it is registered.
        mSessionIdTrackerListener = createSessionIdListener();
    }

    public JFrame getComponent() {
        return mFrame;
    }

    public void close() {
        mFrame.dispose();
        mSessionIdTracker.removeSessionIdListener(mSessionIdTrackerListener);
    }

    public void show() {
        // A second show on a visible frame only raises it and skips registration, so the listener
        // is never added twice by repeated shows.
        if (mFrame.isShowing()) {
            mFrame.toFront();
            return;
        }
        mFrame.setVisible(true);
        mSessionIdTracker.addWeakSessionIdListener(mSessionIdTrackerListener);
    }

    public boolean isShowing() {
        return mFrame.isShowing();
    }

    public void toFront() {
        mFrame.toFront();
    }

    private SessionIdListener createSessionIdListener() {
        return new SessionIdListener() {
            @Override
            public void sessionIdRenewed() {
                mFrame.setVisible(true);
            }

            @Override
            public void sessionIdWillInvalidate() {
                // Hidden with setVisible(false) rather than disposed, so the same frame and its
                // contents return when the session is renewed.
                mFrame.setVisible(false);
            }
        };
    }

    private static JFrame createTemplateManagerWindow(Component parent, PreferenceNodeInterface localPreferences) {
        JFrame frame = new JFrame(WINDOW_TITLE);
        // The window's close button disposes the frame.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setIconImage(WINDOW_ICON.getImage());
        frame.setLocationRelativeTo(parent);
        frame.setSize(WINDOW_SIZE);
        // Registration runs after setSize, with the window title as its key and WINDOW_SIZE as its
        // default, so any size it applies comes last.
        WindowPreferenceUtils.initAndRegister(WINDOW_TITLE, frame, WINDOW_SIZE, localPreferences);
        return frame;
    }
}
