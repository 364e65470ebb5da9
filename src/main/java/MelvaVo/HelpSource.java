/*
 * Base frame for application windows; each frame carries a window type, a ProtocolRepository
 * context, its own EventDispatcher and a set of series filters. The full constructor must run on
 * the event thread. It sets the title from context.formatTitle(getWindowName()) and keeps it
 * current through a launcher-preferences listener that dispose removes. It also adds the default
 * series filter and binds Ctrl+W to a window-closing event. Filters are combined on demand into a
 * CompositeFilter. The menu, tool bar and component methods forward to a HandlerSet that exists
 * only after initMenuManager runs.
 */
package MelvaVo;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Event.ExceptionHandler;
import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * This is the base class for application frames.
 */
public abstract class HelpSource extends JFrame implements WindowFocusListener {

    /**
     * Public and final, but null when the no-argument constructor is used.
     */
    public final ProtocolRepository context;

    public static final String closeWindowActionKey = "Close Window Action";

    /**
     * Starts false; only setReady changes it.
     */
    private boolean ready = false;

    private final FrameType windowType;

    /**
     * Milliseconds from System.currentTimeMillis, set at construction, so a frame that never gains
     * focus reports its creation time.
     */
    private long lastFocusTime;

    private final EventDispatcher eventDispatcher;

    /**
     * Null until initMenuManager runs.
     */
    private HandlerSet menuManager;

    private ListHandler titleListener;

    /**
     * Regular filters, always part of both combined providers; the constructor adds the default
     * filter first.
     */
    private final List menuProviders = new ArrayList();

    /**
     * Read only by getFullProvider.
     */
    private final List extraMenuProviders = new ArrayList();

    /**
     * Holds at most one filter, placed after the regular providers; setActiveProvider and
     * clearActiveProvider change it.
     */
    private PredicateSource activeProvider = null;

    public HelpSource() {

        // Sets up nothing: no title, listener, filter, key binding or dispatcher, so methods that
        // use the context or the dispatcher fail on such a frame.
        windowType = null;
        context = null;
        eventDispatcher = null;
    }

    public HelpSource(final FrameType windowType, final ProtocolRepository context) {

        this(windowType, context, GuiUtilities.Util.GuiUtilities.getBestGraphicsConfiguration());
    }

    public HelpSource(final FrameType windowType, final ProtocolRepository context, final GraphicsConfiguration gc) {

        super(gc);

        // Checks for the event thread before any state is set.
        EventQueueUtilities.ensureEventDispatcherThread();

        this.windowType = windowType;
        this.context = context;
        lastFocusTime = System.currentTimeMillis();

        eventDispatcher = new EventDispatcher();
        // context must not be null here. Its exception handler becomes the dispatcher's first
        // handler, and setExceptionHandler can replace it later.
        eventDispatcher.setExceptionHandler(context.getExceptionHandler());

        // getWindowName is called from this constructor before subclass fields are initialized, so
        // overrides must not depend on them.
        setTitle(buildTitle());

        titleListener = new ListHandler() {
            public void handleList(final List list) {
                setTitle(buildTitle());
            }
        };
        // The listener holds a reference to this frame, so dispose must run to remove it from the
        // application-wide preferences.
        ApplicationHub.getInstance().getLauncherPreferences().addListener(titleListener);

        // default filter.
        addProvider(SeriesModalityFilters.getDefaultFilter());

        initCloseWindowAction();

        ResolutionManager.monitorScaleFactor(this);
    }

    private void initCloseWindowAction() {

        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+W work wherever focus sits inside this frame.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK), closeWindowActionKey);
        getRootPane().getActionMap().put(closeWindowActionKey, createCloseWindowAction());
    }

    private AbstractAction createCloseWindowAction() {

        return new AbstractAction() {

            public void actionPerformed(final ActionEvent e) {

                // Goes through processWindowEvent, so closing follows the same path as a native
                // close request, including window listeners and the default close operation.
                dispatchWindowEvent(HelpSource.this, new WindowEvent(HelpSource.this, WindowEvent.WINDOW_CLOSING));
            }
        };
    }

    public void addProvider(final PredicateSource provider) {

        menuProviders.add(provider);
    }

    public void addExtraProvider(final PredicateSource provider) {

        extraMenuProviders.add(provider);
    }

    private PredicateSource buildProvider(final boolean full) {

        // Each call copies the lists into a fresh CompositeFilter, so later provider changes do
        // not alter a filter already returned. The order is regular providers, then the active
        // one, then the extras when full is set.
        final List list = new ArrayList(menuProviders);

        if (activeProvider != null) {
            list.add(activeProvider);
        }
        if (full) {
            list.addAll(extraMenuProviders);
        }

        return new CompositeFilter(list);
    }

    /**
     * Combines the regular providers and the active one.
     */
    public PredicateSource getProvider() {

        return buildProvider(false);
    }

    /**
     * Combines the regular, active and extra providers.
     */
    public PredicateSource getFullProvider() {

        return buildProvider(true);
    }

    /**
     * Returns true if seriesHeader passes the full filter of this window.
     */
    public boolean matches(final SeriesHeader seriesHeader) {

        // Builds a new composite on every call, so it reflects the providers as they stand at that
        // moment.
        return getFullProvider().getPredicate().evaluate(seriesHeader);
    }

    public void setActiveProvider(final PredicateSource provider) {

        activeProvider = provider;
    }

    public void clearActiveProvider() {

        this.activeProvider = null;
    }

    public void setReady(final boolean ready) {

        this.ready = ready;
    }

    public String buildTitle() {

        return context.formatTitle(getWindowName());
    }

    public abstract String getWindowName();

    public final FrameType getWindowType() {

        return windowType;
    }

    public void initMenuManager() {

        // Must run before addMenuItem, addMenu, addToolBar and the other methods below, since each
        // of them forwards to this HandlerSet.
        menuManager = new HandlerSet(this, context.getFeatureManager().getFeatures());
    }

    public HandlerSet getMenuManager() {

        return menuManager;
    }

    public ProtocolRepository getContext() {

        return context;
    }

    public abstract void setUpContent();

    public boolean isReady() {

        return ready;
    }

    /**
     * Returns the time the message window last received keyboard focus.
     */
    public long getLastFocusTime() {

        return lastFocusTime;
    }

    /**
     * Overrides Window.dispose.
     */
    public void dispose() {

        // Removes the title listener before the frame is released; a frame that is never disposed
        // stays registered.
        ApplicationHub.getInstance().getLauncherPreferences().removeListener(titleListener);
        super.dispose();
    }

    public void windowGainedFocus(final WindowEvent windowEvent) {

        updateFocusTime(System.currentTimeMillis());
    }

    private void updateFocusTime(final long timeStamp) {

        lastFocusTime = timeStamp;
        // Listeners added through addEventListener receive a SourceEvent for this frame each time
        // the focus time changes.
        eventDispatcher.fireEvent(new SourceEvent(this));
    }

    /** While tracking, the frame hears its own focus changes and keeps its last focus time. */
    public void setFocusTracking(final boolean tracking) {

        // Removing the listener first keeps the frame from being registered twice when tracking is
        // switched on again.
        removeWindowFocusListener(this);
        if (tracking) {
            addWindowFocusListener(this);
        }
    }

    public void windowLostFocus(final WindowEvent windowEvent) {

        // do nothing
    }

    public final EventDispatcher getEventDispatcher() {

        return eventDispatcher;
    }

    public static void dispatchWindowEvent(final HelpSource helpSource, final WindowEvent e) {

        // Static, so callers elsewhere can drive the protected processWindowEvent of any frame.
        helpSource.processWindowEvent(e);
    }

    public HelpView findComponentOfType(final Class clazz) {

        final Iterator iter = getMenuManager().getHandlers().iterator();
        while (iter.hasNext()) {
            // Every handler must be a HelpView, or this cast throws; the first instance of clazz
            // wins, and null is returned when none matches.
            final HelpView child = (HelpView) iter.next();
            if (clazz.isInstance(child)) {
                return child;
            }
        }
        return null;
    }

    public void addEventListener(final Class clazz, final EventListener listener) {

        eventDispatcher.addListener(clazz, listener);
    }

    public void fireEvent(final EventObject event) {

        eventDispatcher.fireEvent(event);
    }

    public void removeEventListener(final Class clazz, final EventListener listener) {

        eventDispatcher.removeListener(clazz, listener);
    }

    public void setExceptionHandler(final ExceptionHandler handler) {

        eventDispatcher.setExceptionHandler(handler);
    }

    public void addMenuItem(final MenuBarBase msg) {

        menuManager.dispatchState(msg);
    }

    public boolean addMenu(final MenuType commandCode, final MinimalMenuInterface menuSource) {

        return menuManager.addMenuItems(commandCode, menuSource, false);
    }

    public boolean addAction(final ImageListPanel action) {

        return menuManager.handleEvent(action);
    }

    public boolean addMenuOption(final MenuType commandCode, final MinimalMenuInterface menuItemSource, final boolean parent) {

        return menuManager.addMenuItems(commandCode, menuItemSource, parent);
    }

    public boolean addToolBar(final ToolBarItem commandCode, final JToolBar toolbar) {

        return menuManager.addToolBarItems(commandCode, toolbar);
    }

    public void addComponent(final JComponent message, final SessionStudy study) {

        menuManager.decorateComponent(message, study);
    }

    public void addPieMenu(final Modality modality, final MenuType commandCode, final MinimalPieMenuInterface pieMenuSource) {

        menuManager.addPieMenuItems(modality, commandCode, pieMenuSource);
    }

    public void addImageView(final ImageView imageView) {

        menuManager.attachView(imageView);
    }

    public boolean addModeActions(final InputModeType commandCode, final ActionGroup actionGroup) {

        return menuManager.addActionGroupItems(commandCode, actionGroup);
    }

    public void addOverlay(final KeyBindingRegistry event) {

        menuManager.dispatchEvent(event);
    }

    public void addPanelComponent(final ComponentType id, final Component panelComponent) {

        menuManager.attachComponent(id, panelComponent);
    }

    public void addTabs(final DialogType id, final JTabbedPane panelSource) {

        menuManager.addTabbedItems(id, panelSource);
    }

    public void setAllEnabled(final boolean enabledState) {

        menuManager.setAllEnabled(enabledState);
    }

    public boolean addHandleCommand(final String commandCode, final boolean isStudyCommand) {

        return menuManager.handleCommand(commandCode, isStudyCommand);
    }
}
