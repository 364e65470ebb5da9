/*
 * Switches a session between showing its frames and showing its lock window, following the
 * session's lock and active state. Showing the frames starts a focus hand-off: the set returned by
 * showAll is counted down as each viewer gains focus, and other viewers are sent back while the
 * show-on-top viewer is re-activated. When the set empties, the listener is removed, locking is
 * re-enabled and the session window is restored. Hiding the frames disables locking and hides the
 * session window, remembering whether it was visible. showOnTop and shownFrames are set together
 * in showAllFrames and cleared together when the hand-off ends.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Set;

public class SessionWindowVisibilityManager implements WindowFocusListener {
    private final ProtocolRepository session;
    private final WindowManager frameTracker;
    private Window window;
    /**
     * Visibility captured when the frames were hidden; restoreWindow shows the window again only
     * when this is true.
     */
    private boolean windowWasVisible = false;
    private LoginView lockWindow;
    private Set shownFrames = null;
    private Viewer showOnTop = null;

    public SessionWindowVisibilityManager(ProtocolRepository protocolRepository, WindowManager windowManager) {
        this.session = protocolRepository;
        this.frameTracker = windowManager;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void updateVisibility() {
        if (!isLocked()) {
            showAllFrames();
        } else {
            showLockWindow();
        }
    }

    public void applyLockState() {
        if (!isLocked()) {
            hideAllFrames();
        } else {
            hideLockWindow();
        }
    }

    public void setLockWindow(LoginView lockWindow) {
        this.lockWindow = lockWindow;
        if (isSessionActive()) {
            hideAllFrames();
            showLockWindow();
        }
    }

    public void clearLockWindow() {
        // lockWindow must have been set; it is disposed and dropped before the frames are shown
        // again.
        this.lockWindow.dispose();
        this.lockWindow = null;
        if (isSessionActive()) {
            showAllFrames();
        }
    }

    private void showAllFrames() {
        EventQueueUtilities.ensureEventDispatcherThread();
        // A hand-off still running from an earlier show is detached first, so the listener is not
        // registered twice.
        if (this.shownFrames != null) {
            this.frameTracker.removeFocusListenerFromAll(this);
        }
        this.showOnTop = this.session.getFocusState().getShowOnTop();
        this.shownFrames = this.frameTracker.showAll();
        // Re-read after showAll in case the first read gave null.
        if (this.showOnTop == null) {
            this.showOnTop = this.session.getFocusState().getShowOnTop();
        }
        Log.trace("Showing all frames for session: " + this.session + " show on top: " + this.showOnTop);
        // Without a show-on-top viewer no focus listener is added and no hand-off takes place.
        if (this.showOnTop != null) {
            this.frameTracker.addFocusListenerToAll(this);
            this.showOnTop.activate();
        }
    }

    private void hideAllFrames() {
        Log.trace("Hiding all frames for session: " + this.session);
        this.frameTracker.hideAll();
        // Set back to true by windowGainedFocus when the hand-off after the next show finishes.
        this.session.getLockState().setLockEnabled(false);
        hideSessionWindow();
    }

    private void hideSessionWindow() {
        if (this.window == null) {
            return;
        }
        this.windowWasVisible = this.window.isVisible();
        this.window.setVisible(false);
    }

    private void restoreWindow() {
        if (this.window != null && this.windowWasVisible) {
            this.window.setVisible(true);
        }
    }

    private void showLockWindow() {
        Log.trace("Showing lock window for session: " + this.session);
        this.lockWindow.show();
    }

    private void hideLockWindow() {
        Log.trace("Hiding lock window for session: " + this.session);
        this.lockWindow.hide();
    }

    private boolean isLocked() {
        return this.session.isLocked();
    }

    private boolean isSessionActive() {
        return this.session.isSessionActive();
    }

    @Override
    public void windowGainedFocus(WindowEvent windowEvent) {
        Object source = windowEvent.getSource();
        Log.debug("SessionWindowVisibilityManager.windowGainedFocus: " + source);
        boolean z = source instanceof Viewer;
        // Only Viewer sources are counted off; any other window gaining focus leaves the set
        // unchanged.
        if (this.shownFrames != null && z) {
            this.shownFrames.remove(source);
        }
        if (this.showOnTop == null) {
            return;
        }
        if (source != this.showOnTop && z) {
            ((Viewer) source).toBack();
        }
        // Example: with shownFrames {A, B, C} and A on top, B and C are sent back as they gain
        // focus, and C's turn leaves one entry and re-activates A. A's own focus then empties the
        // set and ends the hand-off.
        if (this.shownFrames.size() <= 1) {
            if (source != this.showOnTop) {
                Log.debug("SessionWindowVisibilityManager.windowGainedFocus: ***** SHOW ON TOP ******");
                this.showOnTop.activate();
            }
            // The session's focus state is written only when it now holds a viewer other than the
            // one kept on top here.
            if (this.session.getFocusState().getShowOnTop() != this.showOnTop) {
                this.session.getFocusState().setShowOnTop(this.showOnTop);
            }
            if (this.shownFrames.size() == 0) {
                this.showOnTop = null;
                this.shownFrames = null;
                this.frameTracker.removeFocusListenerFromAll(this);
                this.session.getLockState().setLockEnabled(true);
                restoreWindow();
                Log.trace("Done showing all frames for session: " + this.session + " show on top: " + this.showOnTop);
            }
        }
        Log.debug("SessionWindowVisibilityManager.windowGainedFocus: shownFrames size=" + (this.shownFrames != null ? this.shownFrames.size() : 0));
    }

    @Override
    public void windowLostFocus(WindowEvent windowEvent) {
        if (this.showOnTop == null) {
            return;
        }
        Object source = windowEvent.getSource();
        Window oppositeWindow = windowEvent.getOppositeWindow();
        Log.debug(
                "SessionWindowVisibilityManager.windowLostFocus : \n     Source=" + (source != null ? source.toString() : "null") + "\n     Opposite=" + (oppositeWindow != null ? oppositeWindow.toString() : "null"
        ));
        // When the show-on-top viewer is the last entry and loses focus, it is activated again
        // before removal. Any source is removed, Viewer or not.
        if (this.shownFrames != null && this.shownFrames.size() > 0) {
            if (this.shownFrames.size() == 1 && source == this.showOnTop) {
                Log.debug("SessionWindowVisibilityManager.windowLostFocus: SHOW ON TOP ");
                this.showOnTop.activate();
            }
            this.shownFrames.remove(source);
        }
    }
}
