/*
 * Controls viewport affinity for one viewer. While it is on, verifyViewportAffinity accepts a
 * target only when its study matches, and holding Ctrl bypasses the check. Affinity flips through
 * Ctrl+L or overlay events that OverlayManager reports as toggle triggers, and it counts only
 * while the viewport-locking preference is on. A global AWT key listener tracks Ctrl, a workflow
 * listener remembers the locked workflow item, and the listeners added in the constructor are
 * removed again when the viewer closes.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.KeyStroke;

public class ViewportAffinityManager implements ViewportAffinityController {

    /**
     * Ctrl+L; registerKeyListener binds it to toggleAffinity.
     */
    public static final KeyStroke viewportLockKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);

    private final Viewer viewer;
    private final OverlayManager overlayManager;
    private final AffinityChangeListener affinityChangeListener;
    private final EventListener eventListener;

    /**
     * Raw toggle state; read it through isViewportAffinityEnabled, which also requires the locking
     * preference.
     */
    private boolean affinityEnabled = false;
    /**
     * True while Ctrl is held, as set from key events and from the reverse flag of
     * verifyViewportAffinity.
     */
    private boolean affinityBypassed = false;
    private final AWTEventListener ctrlKeyListener;
    /**
     * Used as a weak set: listeners are keys with null values and drop out once nothing else
     * references them.
     */
    private final Map affinityListeners = new WeakHashMap();
    private final WorkflowItemListener workflowItemListener;
    private UniversalWorkflowItemId lockedWorkflowItemId;
    private final SessionIdListener sessionIdListener;

    public ViewportAffinityManager(Viewer viewer) {
        this.viewer = viewer;
        this.overlayManager = new OverlayManager(new ViewportAffinityCondition(), new ViewportLockingCondition());
        this.affinityChangeListener = new AffinityChangeListener();
        this.eventListener = new OverlayRefreshListener();

        viewer.addEventListener(ImageViewOverlayAttributeEvent.class, affinityChangeListener);
        viewer.addEventListener(NotificationEvent.class, eventListener);

        ctrlKeyListener = new CtrlKeyStateListener();
        // Receives every key event in the application, not only this viewer's, so the Ctrl state
        // is known wherever focus is.
        Toolkit.getDefaultToolkit().addAWTEventListener(ctrlKeyListener, AWTEvent.KEY_EVENT_MASK);

        workflowItemListener = createWorkflowItemListener();
        viewer.getContext().addListener(OneViewEvent.class, workflowItemListener);

        sessionIdListener = new AffinitySessionListener();
        // Registered weakly, so this field is what keeps the listener alive while the manager
        // exists.
        viewer.getContext().getSessionIdNotifier().addWeakSessionIdListener(sessionIdListener);

        // Undoes each registration above when the viewer closes; a listener added to the
        // constructor must also be removed here.
        this.viewer.addViewerListener(new ViewerListener() {
            @Override
            public void onClosed(Viewer viewer) {
                getViewer(ViewportAffinityManager.this).getContext().getSessionIdNotifier().removeSessionIdListener(getSessionIdListener(ViewportAffinityManager.this));
                Toolkit.getDefaultToolkit().removeAWTEventListener(getCtrlKeyListener(ViewportAffinityManager.this));
                getViewer(ViewportAffinityManager.this).getContext().removeListener(OneViewEvent.class, getWorkflowItemListener(ViewportAffinityManager.this));
                getViewer(ViewportAffinityManager.this).removeEventListener(ImageViewOverlayAttributeEvent.class, getAffinityChangeListener(ViewportAffinityManager.this));
                getViewer(ViewportAffinityManager.this).removeEventListener(NotificationEvent.class, getEventListener(ViewportAffinityManager.this));
            }
        });
    }

    @Override
    public void registerKeyListener(KeyBindingRegistry registry) {
        AffinityKeyListener listener = new AffinityKeyListener();
        registry.addKeyBinding(viewportLockKeyStroke, listener);
    }

    @Override
    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    @Override
    public boolean isViewportAffinityEnabled() {
        // Example: affinity toggled on and then locking turned off reads as false without touching
        // the stored flag; turning locking back on reads true again.
        return isViewportLockingEnabled() ? affinityEnabled : false;
    }

    @Override
    public boolean isViewportAffinityBypassed() {
        return affinityBypassed;
    }

    @Override
    public void addViewportAffinityListener(ViewSyncListener listener) {
        // Putting an existing listener again keeps a single entry.
        affinityListeners.put(listener, null);
    }

    public Modality getModality(ImageView view) {
        return view.getDataset().getModality();
    }

    private WorkflowItemListener createWorkflowItemListener() {
        return new WorkflowItemAffinityListener();
    }

    /**
     * Lets the overlay manager decide, from modality and overlay, whether this image change flips
     * affinity.
     */
    private void handleImageChange(Modality modality, ViewerTextOverlay viewerTextOverlay) {
        if (overlayManager.isToggleTrigger(modality, viewerTextOverlay)) {
            toggleAffinity();
        }
    }

    private void toggleAffinity() {
        // Must run on the event dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();

        // With locking off the stored flag stays unchanged, so Ctrl+L has no effect.
        if (!isViewportLockingEnabled()) {
            return;
        }

        affinityEnabled = !affinityEnabled;

        // Views are refreshed before listeners hear the new state.
        viewer.getImageLayout().refreshSeriesViews();
        for (Iterator i = affinityListeners.keySet().iterator(); i.hasNext();) {
            ViewSyncListener listener = (ViewSyncListener) i.next();
            listener.onSecondaryChanged(affinityEnabled);
        }

        DebugUtilities.printTrace("Viewport affinity is " + (isViewportAffinityEnabled() ? "ON" : "OFF"));
    }

    private void setAffinityBypassed(boolean bypass) {
        // XOR is false when the value is unchanged, so repeated key events with the same Ctrl
        // state send no notifications.
        if ((affinityBypassed ^ bypass) == false) {
            return;
        }

        affinityBypassed = bypass;

        // listeners are only told about bypass changes while affinity is enabled
        if (affinityEnabled == false) {
            return;
        }

        for (Iterator i = affinityListeners.keySet().iterator(); i.hasNext();) {
            ViewSyncListener listener = (ViewSyncListener) i.next();
            listener.onPrimaryChanged(bypass);
        }
    }

    @Override
    public boolean verifyViewportAffinity(ImageSeries movedContext, ImageSeries target, boolean reverse) {
        // Uses the moved series' study UID, taken from the instigator study when the series is a
        // MessageDatasetWrapper.
        return verifyViewportAffinity(getStudyInstanceUid(movedContext), target, reverse);
    }

    @Override
    public boolean verifyViewportAffinity(String studyInstanceUID, ImageSeries target, boolean reverse) {
        // Side effect: the reverse flag becomes the bypass state before the check runs.
        setAffinityBypassed(reverse);

        // the CTRL was pushed or affinity not enabled == no affinity restrictions
        if (reverse || isAffinityInactive()) {
            return true;
        }

        String targetUID = getStudyInstanceUid(target);
        // A target without a study UID never restricts the move.
        if (StringCheck.isStringBlank(targetUID)) {
            return true;
        }

        // Example: with affinity on and no bypass, target study A against moved study B gives
        // false. A null moved UID against a non-blank target also gives false.
        return targetUID.equals(studyInstanceUID);
    }

    private static String getStudyInstanceUid(ImageSeries image) {
        return (image instanceof MessageDatasetWrapper) ?
                ((MessageDatasetWrapper) image).getInstigatorStudy() :
                image.getSeriesHeader().getStudyInstanceUid();
    }

    private boolean isAffinityInactive() {
        // True when affinity is off, locking is off, or the Ctrl bypass is active.
        if (!isViewportAffinityEnabled() || isViewportAffinityBypassed()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isViewportLockingEnabled() {
        // Read from the display settings' preference node on every call, so a preference change
        // takes effect at once.
        return AppearancePreferenceStore.isViewportLockingEnabled(viewer.getDisplaySettings().getPreferenceNode());
    }

    /**
     * These static accessors give the inner and anonymous classes access to private state and
     * methods.
     */
    public static AWTEventListener getCtrlKeyListener(ViewportAffinityManager manager) {
        return manager.ctrlKeyListener;
    }

    public static SessionIdListener getSessionIdListener(ViewportAffinityManager manager) {
        return manager.sessionIdListener;
    }

    public static Viewer getViewer(ViewportAffinityManager manager) {
        return manager.viewer;
    }

    public static WorkflowItemListener getWorkflowItemListener(ViewportAffinityManager manager) {
        return manager.workflowItemListener;
    }

    public static AffinityChangeListener getAffinityChangeListener(ViewportAffinityManager manager) {
        return manager.affinityChangeListener;
    }

    public static EventListener getEventListener(ViewportAffinityManager manager) {
        return manager.eventListener;
    }

    public static void toggleAffinityOf(ViewportAffinityManager affinityManager) {
        affinityManager.toggleAffinity();
    }

    public static UniversalWorkflowItemId getLockedWorkflowItemId(ViewportAffinityManager manager) {
        return manager.lockedWorkflowItemId;
    }

    public static UniversalWorkflowItemId setLockedWorkflowItemId(ViewportAffinityManager manager, UniversalWorkflowItemId workflowItemId) {
        // UniversalWorkflowItemId return isn't used
        return manager.lockedWorkflowItemId = workflowItemId;
    }

    public static void setAffinityBypassedOf(ViewportAffinityManager manager, boolean bypass) {
        manager.setAffinityBypassed(bypass);
    }

    public static void handleImageChangeOf(ViewportAffinityManager affinityManager, Modality modality, ViewerTextOverlay viewerTextOverlay) {
        affinityManager.handleImageChange(modality, viewerTextOverlay);
    }

    public static OverlayManager getOverlayManagerOf(ViewportAffinityManager manager) {
        return manager.overlayManager;
    }

    private class AffinitySessionListener implements SessionIdListener {
        public AffinitySessionListener() {
        }

        @Override
        public void sessionIdRenewed() {
            // Removing before adding keeps the listener from being registered twice after a
            // renewal.
            Toolkit.getDefaultToolkit().removeAWTEventListener(getCtrlKeyListener(ViewportAffinityManager.this));
            Toolkit.getDefaultToolkit().addAWTEventListener(getCtrlKeyListener(ViewportAffinityManager.this), AWTEvent.KEY_EVENT_MASK);
        }

        @Override
        public void sessionIdWillInvalidate() {
            // Key events stop updating the bypass state until the session is renewed.
            Toolkit.getDefaultToolkit().removeAWTEventListener(getCtrlKeyListener(ViewportAffinityManager.this));
        }
    }

    private class AffinityKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            // Fires only for the Ctrl+L binding made in registerKeyListener.
            toggleAffinityOf(ViewportAffinityManager.this);
        }
    }

    private class AffinityChangeListener implements EventListener {
        @Override
        public void eventReceived(EventObject eventObject) {
            ImageViewOverlayAttributeEvent viewEvent = (ImageViewOverlayAttributeEvent) eventObject;
            // The cast holds because this listener is registered only for ImageViewOverlayAttributeEvent.
            handleImageChangeOf(ViewportAffinityManager.this, ViewportAffinityManager.this.getModality(viewEvent.getView()),
                    viewEvent.getContext());
        }
    }

    private class OverlayRefreshListener implements EventListener {
        @Override
        public void eventReceived(EventObject eventObject) {
            // Any NotificationEvent triggers a full overlay refresh.
            getOverlayManagerOf(ViewportAffinityManager.this).refresh();
        }
    }

    /**
     * Supplies the current affinity state to OverlayManager; hasValue is always true and snapshot
     * evaluates afresh on each call.
     */
    private class ViewportAffinityCondition implements ValueSnapshot {
        public Boolean evaluate() {
            return Boolean.valueOf(isViewportAffinityEnabled());
        }

        @Override
        public boolean hasValue() {
            return true;
        }

        @Override
        public Object snapshot() {
            return evaluate();
        }
    }

    /**
     * Supplies the locking preference to OverlayManager in the same way.
     */
    private class ViewportLockingCondition implements ValueSnapshot {
        public Boolean evaluate() {
            return Boolean.valueOf(isViewportLockingEnabled());
        }

        @Override
        public boolean hasValue() {
            return true;
        }

        @Override
        public Object snapshot() {
            return evaluate();
        }
    }

    private class CtrlKeyStateListener implements AWTEventListener {
        @Override
        public void eventDispatched(AWTEvent event) {
            // Every key press or release sets the bypass to whether Ctrl is down, so releasing
            // Ctrl ends the bypass.
            KeyEvent keyEvent = (KeyEvent) event;
            setAffinityBypassedOf(ViewportAffinityManager.this, keyEvent.isControlDown());
        }
    }

    private class WorkflowItemAffinityListener extends WorkflowItemListener {
        @Override
        public void onItemSelected(OneViewEvent newUIContext) {
            // Records the selected item as locked only when it differs from the locked id and the
            // event concerns this viewer; other viewers' events are ignored. A null locked id
            // never matches, so the first selection in this viewer is recorded.
            if (!newUIContext.getViewer().getLoadManager().getWorkflowItemId().equals(lockedWorkflowItemId)) {
                if (getViewer(ViewportAffinityManager.this) == newUIContext.getViewer()) {
                    setLockedWorkflowItemId(ViewportAffinityManager.this, newUIContext.getViewer().getLoadManager().getWorkflowItemId());
                }
                return;
            }
        }

        @Override
        public void onItemRemoved(OneViewEvent event) {
            // Clears the locked id only when this viewer's own locked item is removed.
            if (event.getViewer().getLoadManager().getWorkflowItemId().equals(lockedWorkflowItemId)
                    && getViewer(ViewportAffinityManager.this) == event.getViewer()) {
                setLockedWorkflowItemId(ViewportAffinityManager.this, null);
            }
        }
    }
}
