/*
 * Holds one viewer's session state: the loaded series, the link mode and its enabled flag, the 3-D
 * cursor flag, the active mouse handler, and registries for reference frames and extra state
 * snapshots. The constructor builds its helpers on the shared ToolContext and registers two
 * listeners, one that enables controls from the selected view's ready state and one that turns
 * manual stacking off when grid or initiator events arrive. Link mode changes go through
 * setLinkMode, which persists the mode to display settings. When topic is a Viewer it also
 * refreshes toolbar, menu and layout, replaces the stacking manager and fires
 * ViewLinkModeChangeEvent. Mouse input goes to the magnifier setup until handleTool switches it to
 * the measurement binding, and clearMode switches it back.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Session.ViewLinkMode;

import com.syrobex.lib.imaging.FrameOfReference;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractViewerSession implements TargetProvider {

    private ViewLinkMode linkMode; // currently selected link mode (e.g. auto stacking)
    public ImageMouseHandler mouseHandler;
    public MagnifierGlassSetup magnifierSetup;
    public MeasurementMouseBinding measurementBinding;
    public KeyBindingRegistry keyBindingRegistry;
    private ImageEntryFactory viewFactory = ImageEntryFactory.DEFAULT_FACTORY;
    private EventListener stackingEventListener;
    private EventListener studySelectedListener;
    private ModeSwitcher modeSwitcher;
    /**
     * Backing store for every series in the session; addSeries keys it by series UID and refuses a
     * second entry for the same UID.
     */
    private final SeriesCollector series;
    private boolean linkedStackingEnabled = false; // currently active state
    private boolean cursor3d = false;
    /**
     * True while a SeriesStateEvent reports unfinished work, and during that time the stacking
     * listener drops InitiatorEvents; the static accessors can also read or set it.
     */
    private boolean ignoreEvents = false;
    /**
     * Starts false, so isSelectedSynced and isSelectedAnnotated return false until
     * setHandlingEnabled(true) is called.
     */
    private boolean handlingEnabled = false;
    private boolean overlayVisible = false;
    private StackAction stackAction;
    private ShutterToggleHandler shutterHandler;
    /**
     * Replaced with a new instance on every setLinkMode, and on every set3dCursor, when topic is a
     * Viewer, so a reference taken earlier may be stale after a mode change.
     */
    private LinkedStackingManager stackingManager = new LinkedStackingManager();
    private ReferenceFrameRegistry frameRegistry;
    private final Map extraState = new HashMap();
    private final ImageViewerEventRouter eventRouter;
    private boolean pendingRefresh = false;
    /**
     * Null until setPlaybackControl is called; close calls dispose on it.
     */
    private ViewportSyncManager playbackControl;
    
    public final ToolContext topic;

    public AbstractViewerSession(ToolContext topic) {
        this.topic = topic;
        // The series set fires an SessionSeriesChangedEvent on topic through this callback.
        series = new SeriesCollector(createActionCallback());
        initHandlers();
        magnifierSetup = new MagnifierGlassSetup();
        magnifierSetup.configureSecondaryA(topic);

        measurementBinding = new MeasurementMouseBinding(topic);
        // The magnifier is the default mouse target; handleTool swaps in measurementBinding.
        mouseHandler = magnifierSetup;

        modeSwitcher = new ModeSwitcher(topic, measurementBinding);
        stackAction = new StackAction(topic);
        initStudySelectedListener();
        shutterHandler = new ShutterToggleHandler(topic);
        // Runs the whole setLinkMode path (persist, UI refresh, event) while linkedStackingEnabled
        // is still false, so the 3-D cursor branch is skipped.
        initLinkMode();
        initStackingListener();

        eventRouter = new ImageViewerEventRouter(topic);
        frameRegistry = new ReferenceFrameRegistry(topic);
    }

    private ActionCallback createActionCallback() {
        return new ActionCallback() {
            @Override
            public void execute() {
                topic.fireEvent(new SessionSeriesChangedEvent(topic));
            }
        };
    }

    public void setViewFactory(ImageEntryFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public ImageEntryFactory getViewFactory() {
        return viewFactory;
    }

    /**
     * Only the stacking listener and the playback control are detached here.
     */
    public void close() {
        // The shutter handler is closed as well, before the stacking listener is detached.
        shutterHandler.close();
        removeStackingListener();
        playbackControl.dispose();
    }

    private void initStudySelectedListener() {
        studySelectedListener = new EventListener() {
            @Override
            public void eventReceived(EventObject ev) {
                // Controls follow the selected view's ready state, and are disabled when handling
                // is off or nothing is selected.
                topic.setControlsEnabled(isSelectedSynced());
            }
        };
        // Fires on each ImageViewSelectedEvent, so the enabled state of the controls is recomputed
        // on every selection change.
        topic.addEventListener(ImageViewSelectedEvent.class, studySelectedListener);
    }

    /**
     * Looking for the default linked study linking mode. This will come from the user's setup.
     */
    public void initLinkMode() {
        // getInstance can return null for a setting it does not match; setLinkMode then falls back
        // to AUTO_LINKED_STACKING and persists that, replacing the stored value.
        ViewLinkMode linkModeSetting = ViewLinkMode.getInstance(
                topic.getContext().getDisplaySettings().getLinkModeSetting());
        Log
                .trace("Initializing linked stacking mode to "
                        + ((null == linkModeSetting) ? "null" : linkModeSetting
                                .getShortDescription()) + " per user preferences.");
        // Only the mode comes from preferences; the current enabled flag is kept.
        setLinkMode(linkModeSetting);
    }

    private void initStackingListener() {
        stackingEventListener = new EventListener() {

            @Override
            public void eventReceived(EventObject ev) {
                // While a series-state cycle is in progress, InitiatorEvents are dropped, and
                // SeriesStateEvents only set the flag and never disable stacking. Example:
                // SeriesStateEvent with isDone false sets ignoreEvents, the next InitiatorEvent is
                // ignored, and a SeriesStateEvent with isDone true clears it again.
                if (ev instanceof InitiatorEvent && ignoreEvents) {
                    return;
                } else if (ev instanceof SeriesStateEvent) {
                    ignoreEvents = !((SeriesStateEvent)ev).isDone();
                    return;
                }
                // Anything that reaches here, a GridDatasetEvent or an InitiatorEvent outside a
                // series-state cycle, turns manual stacking off; auto stacking is left on.
                if (isManualLinkedStacking()) {
                    Log.trace("Received event "
                            + ev.getClass().getCanonicalName()
                            + " while manual linked stacking is enabled. "
                            + "Disabling manual linked stacking.");
                    setLinkedStackingEnabled(false);
                }
            }
        };
        topic.addEventListener(GridDatasetEvent.class, stackingEventListener);
        topic.addEventListener(InitiatorEvent.class, stackingEventListener);
        topic.addEventListener(SeriesStateEvent.class, stackingEventListener);
    }

    private void removeStackingListener() {
        topic.removeEventListener(GridDatasetEvent.class, stackingEventListener);
        topic.removeEventListener(InitiatorEvent.class, stackingEventListener);
        topic.removeEventListener(SeriesStateEvent.class, stackingEventListener);
        stackingEventListener = null;
    }

    /**
     * Called once from the constructor right after series is created. At that point
     * magnifierSetup, measurementBinding, modeSwitcher, eventRouter and frameRegistry are still
     * null, and the subclass's own field initialisers have not yet run.
     */
    public abstract void initHandlers();

    /**
     * The user's preferences changed: the link mode is read from them again.
     */
    public void update() {
        initLinkMode();
    }

    public void registerKeyBindings() {
        // keyBindingRegistry is a public field this class never assigns, so what gets added is
        // whatever a subclass or caller has stored there.
        topic.addOverlay(keyBindingRegistry);
    }

    public KeyBindingRegistry getKeyBindingRegistry() {
        return keyBindingRegistry;
    }

    @Override
    public ImageMouseHandler getTarget() {
        // The result changes with handleTool and clearMode, so callers should fetch it each time
        // rather than keep it.
        return mouseHandler;
    }

    public ModeSwitcher getModeSwitcher() {
        return modeSwitcher;
    }

    public boolean isModeActive() {
        return modeSwitcher.isActive();
    }

    public boolean handleTool(ViewerTool tool) {
        // The switch to measurementBinding happens before the tool is handed over and stays in
        // place even if handleTool returns false, until clearMode.
        if (!modeSwitcher.isActive()) {
            selectHandler(true);
        }
        return modeSwitcher.handleTool(tool);
    }

    public void clearMode() {
        // Resets the switcher and sends mouse input back to the magnifier setup.
        modeSwitcher.resetMode();
        selectHandler(false);
    }

    private void selectHandler(boolean guideColor) {
        // True selects measurementBinding, false selects magnifierSetup.
        if (guideColor) {
            mouseHandler = measurementBinding;
        } else {
            mouseHandler = magnifierSetup;
        }
    }

    public ComponentEventHandler getActiveComponentHandler() {
        return eventRouter.getActiveTool();
    }

    public void registerHandler(String id, ImageViewEventFilter handler) {
        eventRouter.registerHandler(id, handler);
    }

    public void setLinkedStackingEnabled(boolean enabled) {
        // Keeps the current mode and changes only the flag; enabling also switches the 3-D cursor
        // off inside setLinkMode.
        setLinkMode(getLinkMode(), enabled);
    }

    public void setLinkMode(ViewLinkMode mode) {
        // Keeps the current enabled flag and changes only the mode.
        setLinkMode(mode, isLinkedStackingEnabled());
    }

    public void setLinkMode(ViewLinkMode mode, boolean enabled) {

        // Activating the linked stacking turns off the 3-D cursor.
        if (enabled) {
            // The exclusion is one-way: disabling stacking leaves the cursor alone, and
            // set3dCursor(true) turns off only manual stacking, so auto stacking and the 3-D
            // cursor are both on if the cursor is enabled after auto stacking.
            set3dCursor(false);
        }

        // Null is not valid, so remap it to the default auto-stacking mode.
        if (null == mode) {
            mode = ViewLinkMode.AUTO_LINKED_STACKING;
        }

        // Old values are captured before assignment so that the change event can report both; the
        // event fires even when neither value changed.
        ViewLinkMode oldMode = this.linkMode;
        this.linkMode = mode;

        boolean oldStackingEnabled = this.linkedStackingEnabled;
        this.linkedStackingEnabled = enabled;

        // linkMode is non-null by now, and persistLinkMode relies on that when it calls
        // getActionCommand.
        persistLinkMode();

        // Only a Viewer topic gets the UI refresh, the new LinkedStackingManager and the change
        // event; any other ToolContext gets only the persisted setting and the log line.
        if (topic instanceof Viewer) {
            // Update the changes within the user interface components.
            applyLinkModeToViewer();
            // Refresh the manager since the mode changed.
            stackingManager = new LinkedStackingManager();
            // Both cursor arguments carry the same current value, because this path changes the
            // cursor only through set3dCursor(false) above, which fires its own event if the
            // cursor was on.
            topic.fireEvent(new ViewLinkModeChangeEvent((Viewer)topic, oldMode, 
                    oldStackingEnabled, mode, linkedStackingEnabled, 
                    cursor3d, cursor3d));
        }

        Log
                .trace(linkMode.getShortDescription()
                        + " is now "
                        + (linkedStackingEnabled ? "enabled." : "disabled."));
    }

    /**
     * Persists the link mode to user preferences.
     */
    public void persistLinkMode() {
        DisplaySettings pref = topic.getContext().getDisplaySettings();
        // Stores the mode's action command, the same string initLinkMode later passes to
        // ViewLinkMode.getInstance; the enabled flag is not persisted.
        pref.setLinkModeSetting(linkMode.getActionCommand());
    }

    public ViewLinkMode getLinkMode() {
        return this.linkMode;
    }

    public boolean isLinkedStackingEnabled() {
        return linkedStackingEnabled;
    }

    public void toggleLinkedStacking() {
        // Flips the flag and keeps the current mode; turning stacking on also switches the 3-D
        // cursor off.
        setLinkedStackingEnabled(!isLinkedStackingEnabled());
    }

    public boolean is3dCursor() {
        return cursor3d;
    }

    public void set3dCursor(boolean enabled) {
        // Activating the 3D cursor disables the manual linked stacking.
        if (enabled && isManualLinkedStacking()) {
            Log.trace("Disabling manual linked stacking because "
                    + "3-D cursor is being enabled.");
            linkedStackingEnabled = false;
            applyLinkModeToViewer();
        }
        boolean oldValue = cursor3d;
        cursor3d = enabled;
        if (topic instanceof Viewer) {
            // The manager is replaced even when the cursor value is unchanged.
            stackingManager = new LinkedStackingManager();
            // Unlike setLinkMode, this event fires only on a real change, and in it the mode and
            // stacking flag show as unchanged.
            if (oldValue != cursor3d) {
                topic.fireEvent(
                        new ViewLinkModeChangeEvent((Viewer)topic, linkMode, linkedStackingEnabled, 
                                linkMode, linkedStackingEnabled, cursor3d, !cursor3d));
            }
        }
    }

    public boolean isAutoLinkedStacking() {
        // Both this test and isManualLinkedStacking are false whenever stacking is disabled,
        // whatever the stored mode.
        return isLinkedStackingEnabled()
                && getLinkMode() == ViewLinkMode.AUTO_LINKED_STACKING;
    }

    public boolean isManualLinkedStacking() {
        return isLinkedStackingEnabled()
                && getLinkMode() == ViewLinkMode.MANUAL_LINKED_STACKING;
    }

    public boolean isHandlingEnabled() {
        return handlingEnabled;
    }

    public void setHandlingEnabled(boolean handlingEnabled) {
        this.handlingEnabled = handlingEnabled;
    }

    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * A series is added only if the viewer holds none under its UID yet. Null is rejected without
     * registering anything.
     */
    public final boolean addSeries(SessionSeries series) {
        if (series == null) {
            return false;
        }

        // Lookup is by UID, so a second object with an existing UID is refused with false and the
        // first one stays.
        boolean result = findSeries(series.getSeriesUid()) == null;
        if (result) {
            this.series.add(series);
        }
        return result;
    }

    public final boolean hasSeries() {
        return series.size() > 0;
    }

    public final SeriesCollector getSeries() {
        return series;
    }

    public final SessionSeries findSeries(String key) {
        return series.get(key);
    }

    public boolean containsSeries(String key) {
        return findSeries(key) != null;
    }

    public final List getSeriesList() {
        // Callers get a read-only wrapper around whatever series.values() returns.
        return Collections.unmodifiableList(series.values());
    }

    public final List getStudies() {
        return series.getStudies();
    }

    public final List getPatients() {
        return series.getPatients();
    }

    public void removeSeries(SessionSeries series) {
        this.series.remove(series);
    }

    public final void removeAllExcept(Collection series) {
        this.series.removeAllExcept(series);
    }

    public final void clearSeries() {
        series.removeAllExcept(null);
    }

    /** The store then holds the given series (SessionSeries) and only those. */
    public final void replaceSeries(List series) {
        clearSeries();
        // Each element goes through addSeries, so nulls are skipped and a later entry sharing a
        // UID is dropped: [a with UID 1, b with UID 1, null] leaves only a. An element that is not
        // a SessionSeries throws ClassCastException partway through, after the clear has already
        // happened.
        for (Iterator it = series.iterator(); it.hasNext();) {
            addSeries((SessionSeries) it.next());
        }
    }
    
    /** The cine playback of the frame's views (Escape stops it), which the frame's cine feature sets. */
    public ViewportSyncManager getPlaybackControl() {
        return playbackControl;
    }

    public void setPlaybackControl(ViewportSyncManager playbackControl) {
        this.playbackControl = playbackControl;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }
    
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Enables or disables the 3d cursor.
     */
    public void set3dCursorEnabled(boolean isEnab) {
        set3dCursor(isEnab);
    }

    /**
     * Switches to auto linked stacking and enables or disables it.
     */
    public void setAutoLinkedStacking(boolean isEnab) {
        // Selects auto mode as well as setting the flag; enabling turns the 3-D cursor off.
        setLinkMode(ViewLinkMode.AUTO_LINKED_STACKING, isEnab);
    }

    private void applyLinkModeToViewer() {
        if (!(topic instanceof Viewer)) {
            return;
        }

        Viewer thisGC = (Viewer)topic;
        ToolBarPanelController toolBarPanel = thisGC.getToolbarHolder();
        ViewingMenuBar menuBar = (ViewingMenuBar)thisGC.getToolbar();
        ViewingArea vArea = thisGC.getImageLayout();
        // Returns without doing anything when the toolbar holder, menu bar or image layout is
        // missing.
        if (null == toolBarPanel || null == menuBar || null == vArea) {
            return;
        }
        // The toolbar gets both the mode and the flag, the menu bar only the mode, and then every
        // series view is refreshed.
        toolBarPanel.setLinkMode(getLinkMode(), isLinkedStackingEnabled());
        menuBar.setViewLinkMode(getLinkMode());
        vArea.refreshSeriesViews();
    }

    public void toggleLinkedStackingMode() {
        final String logPref = "Shortcut key pressed. ";
        // Cycle driven by the shortcut: off goes to on in the current mode (auto if the mode is
        // null, through setLinkMode's fallback), auto on goes to manual on, and manual on goes to
        // auto on, so the shortcut never turns stacking off.
        if (null == getLinkMode() || !isLinkedStackingEnabled()) {
            Log.trace(logPref + "Linked stacking is currently disabled, enabling it.");

            // Automatically enable the correct state (manual/auto).
            toggleLinkedStacking();
        } else if (getLinkMode() == ViewLinkMode.AUTO_LINKED_STACKING) {
            Log.trace(logPref + "Switching linked stacking mode from Auto to Manual and "
                    + "enabling it.");

            // Switching between manual and auto-linkedstacking "On" states.
            setLinkMode(ViewLinkMode.MANUAL_LINKED_STACKING, true);
        } else {
            Log.trace(logPref + "Switching linked stacking mode from Manual to Auto and "
                    + "enabling it.");

            // Switching between manual and auto-linkedstacking "On" states.
            setLinkMode(ViewLinkMode.AUTO_LINKED_STACKING, true);
        }
    }

    public StackAction getStackAction() {
        return stackAction;
    }

    public ShutterToggleHandler getShutterHandler() {
        return shutterHandler;
    }

    public LinkedStackingManager getStackingManager() {
        return stackingManager;
    }

    public boolean isSelectedAnnotated() {
        // This check and isSelectedSynced both return false when handling is off or no series view
        // is selected; only then is the film box asked.
        if (!handlingEnabled) {
            return false;
        }

        FilmBox filmBox = topic.getImageLayout().getSelectedSeriesView();
        if (filmBox == null) {
            return false;
        }

        return filmBox.isOverlayResolved();
    }

    public boolean isSelectedSynced() {
        if (!handlingEnabled) {
            return false;
        }

        FilmBox filmBox = topic.getImageLayout().getSelectedSeriesView();
        if (filmBox == null) {
            return false;
        }

        return filmBox.isReady();
    }

    public void registerFrame(LabelingController controller) {
        frameRegistry.register(controller);
    }

    public LabelingController findFrame(FrameOfReference frame) {
        return frameRegistry.find(frame);
    }

    public void clearFrames() {
        frameRegistry.clear();
    }

    public void unregisterFrame(FrameOfReference frame) {
        frameRegistry.unregister(frame);
    }

    /**
     * A later put with an equal key replaces the earlier snapshot.
     */
    public void putState(Object key, ValueSnapshot snapshot) {
        extraState.put(key, snapshot);
    }

    public Map getStates() {
        // Read-only view, so later putState calls show through it.
        return Collections.unmodifiableMap(extraState);
    }

    public static boolean isIgnoringEvents(AbstractViewerSession session) {
        return session.ignoreEvents;
    }

    public static boolean setIgnoringEvents(AbstractViewerSession session, boolean value) {
        // Returns the value it assigned; the stacking listener otherwise drives the same flag from
        // SeriesStateEvents.
        return session.ignoreEvents = value;
    }

    /**
     * Starts unlocked; each toggleLayout call flips it.
     */
    private boolean layoutLocked;

    /** The layout lock, switched by toggleLayout (the L key); film boxes made while locked start one tile in. */
    public boolean isLayoutLocked() {
        return layoutLocked;
    }

    public void toggleLayout() {
        layoutLocked = !layoutLocked;
    }
}
