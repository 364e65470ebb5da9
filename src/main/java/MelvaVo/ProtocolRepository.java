package MelvaVo;

import DrariNix.Preferences.ReportViewerPreferenceProvider;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.ExceptionHandler;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import Notification.Notifier;

import UserXml.XmlUser;

import Viewer.Gui.Statusbar.MainFrameStatusModel;

import com.syrobex.datamodels.user.Privilege;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.waveletclient.ProxyType;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;
import com.syrobex.worklist.integration.DefaultRelevantPriorManagerProvider;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.awt.EventQueue;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * One session with an image server: the server's URL, the session id the server gave, the user
 * logged in and the site's control file. WorkflowService keeps the list of open sessions; frames
 * reach theirs through HelpSource.getContext().
 */
public class ProtocolRepository {

    /** The client version sent to the server with each login. */
    public static final String CLIENT_VERSION = ProductInfo.getVersionNumber();

    /** Names this client in requests to the server. */
    public static final String CLIENT_ID = ProductInfo.getProductName();

    /** The control file section of the viewer's own settings. */
    private static final String VIEWER_SECTION = "MelvaVo";

    /** The subsystem the viewer's notifications are filed under (their ids read IV_n). */
    private static final String NOTIFICATION_SUBSYSTEM = "IV";

    private URL serverUrl;
    private boolean secure;
    private String sessionId;
    private XmlUser user;
    /**
     * Kept only for local sessions and never cleared, so getUser falls back to it after logout.
     */
    private XmlUser localUser;
    private ControlFile controlFile;
    private URL controlFileUrl;
    private ExceptionHandler exceptionHandler;
    /**
     * Insertion order, so close, refreshErrorDisplay and getCurrentFrame visit viewers in the
     * order they were added.
     */
    private final Set<Viewer> viewers = new LinkedHashSet<Viewer>();
    private Viewer viewingFrame;
    private SearchFrame searchFrame;
    private CancellableContainer preferencesDialog;
    /** Tells the session id's listeners when the id is renewed or invalidated (setSessionId). */
    private final SessionIdNotifier sessionIdNotifier = new SessionIdNotifier(new SessionIdProvider() {
        @Override
        public String getSessionId() {
            return sessionId;
        }
    });
    private SeriesLocator dataSource;
    private ServerLocation connection;
    private RoamingProfileBackingStore roamingProfileStore;
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    /** The session's windows; the events they fire go on to the session's listeners. */
    private final WindowManager windowManager = new WindowManager(new EventListener() {
        @Override
        public void eventReceived(EventObject event) {
            fireEvent(event);
        }
    });
    private final SeriesSet seriesSet = new SeriesSet();
    private PreferenceNodeManager preferenceRoot;
    private PreferenceManager preferenceManager;
    private DisplaySettings displaySettings;
    private String username;
    private String password;
    private String domainName;
    private String alias;
    private String serverName;
    private String proxyMode;
    private String language;
    private String bookmark;
    private boolean enabled = true;
    private URL homeUrl;
    private URL upgradeUrl;
    private FeatureManager featureManager;
    private boolean forceProxy;
    private boolean readOnly;
    private boolean errorsCleared;
    private ErrorListDialog errorLog;
    private final PriorService priorService = new PriorService();
    private final Map<ToolPlugin, HelpController> services = new LinkedHashMap<ToolPlugin, HelpController>();
    /**
     * Stays a no-op for local sessions; initialise replaces it only for server sessions. close and
     * isLocked therefore always have a handler.
     */
    private ViewerStateHandler lockState = new NoOpController();
    /** Shows either the session's frames or its lock window, and hides them while the application is paused. */
    private final SessionWindowVisibilityManager visibilityManager = new SessionWindowVisibilityManager(this, windowManager);
    /**
     * May name a viewer that has since closed; getFocusState checks it is still in viewers.
     */
    private Viewer showOnTop;

    /**
     * @param serverUrl the server's base URL, as the login settings hold it (getBaseUrl)
     * @param secure true when the connection to the server uses SSL
     */
    public ProtocolRepository(URL serverUrl, boolean secure) {
        this.serverUrl = serverUrl;
        this.secure = secure;
    }

    public URL getServerUrl() {
        return serverUrl;
    }

    /**
     * The host of the server URL, as ServerSettings.getServerHost gives it for the same URL: ""
     * without one.
     */
    public String getHostName() {
        return serverUrl == null ? "" : serverUrl.getHost();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        // The field is set before the notifier runs, so listeners that ask the provider get the
        // new id.
        this.sessionId = sessionId;
        sessionIdNotifier.setSessionId(sessionId);
    }

    public SessionIdNotifier getSessionIdNotifier() {
        return sessionIdNotifier;
    }

    public void setServerUrl(URL serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUrl(URL url) {
        this.serverUrl = url;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * The user logged in, else the local user; null until either is set, and again after logout
     * of a session that has no local user.
     */
    public XmlUser getUser() {
        return user != null ? user : localUser;
    }

    /**
     * On a local session (its connection has no server: standalone, offline) the user given is
     * the session's local user, which stays when the login strategy logs the user out (null).
     */
    public void setUser(XmlUser user) {
        this.user = user;
        // The connection must be set before the user for a local user to be kept; while it is null
        // only the field changes.
        if (user != null && connection != null && !connection.isRemote()) {
            localUser = user;
        }
    }

    /** True while a user is logged in to a server; a local user alone is not. */
    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * The user's name (getUser), or the name to log in with while there is no user.
     */
    public String getUsername() {
        return getUser() == null ? username : getUser().getUsername();
    }

    /** The user name to log in with, until a user has logged in. */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * False when there is no user (getUser).
     */
    public boolean hasPrivilege(Privilege privilege) {
        XmlUser user = getUser();
        // A user without a privilege set has no privileges.
        return user != null && user.getPrivileges() != null && user.getPrivileges().getPrivilegeList().contains(privilege);
    }

    /**
     * What the preference pages of this session's user may offer: everything once a user is logged
     * in (each page checks its own privileges), nothing before.
     */
    public MenuContext getSessionUser() {
        // Read once: the returned context does not follow a later login or logout; ask again after
        // either.
        final boolean loggedIn = getUser() != null;
        return new MenuContext() {
            public boolean isEnabled() {
                return loggedIn;
            }

            public boolean isActive() {
                return loggedIn;
            }

            public boolean canCreateWidget() {
                return loggedIn;
            }

            public boolean isDisplayEnabled() {
                return loggedIn;
            }

            public boolean isLayoutEnabled() {
                return loggedIn;
            }
        };
    }

    /**
     * The site's control file, as loaded at login (SiteDefaultsLoader.applyControlFile). Null
     * before that.
     */
    public ControlFile getControlFile() {
        return controlFile;
    }

    public void setControlFile(ControlFile controlFile) {
        this.controlFile = controlFile;
    }

    /**
     * Where SiteDefaultsLoader reads the site's control file from; set by the login strategy, null
     * when there is no server.
     */
    public URL getControlFileUrl() {
        return controlFileUrl;
    }

    public void setControlFileUrl(URL controlFileUrl) {
        this.controlFileUrl = controlFileUrl;
    }

    /**
     * The title of a window of this session: the window's name, then who is logged in where, as
     * "Search Tool - alice@pacs.example"; only the host while no user is logged in.
     */
    public String formatTitle(String windowName) {
        // Uses the logged-in user only, not getUser, so a local session's title shows the host
        // alone, as "Viewer - host".
        String login = user == null ? getHostName() : getUsername() + "@" + getHostName();
        return windowName + " - " + login;
    }

    /**
     * Where problems in this session are reported: the process-wide notifier, created on first
     * use.
     */
    public Notifier getNotifier() {
        return Notifier.getInstance(NOTIFICATION_SUBSYSTEM, Notifier.UNKNOWN_PACS_VERSION, CLIENT_VERSION);
    }

    /**
     * The server that holds this session's reports: the image server itself.
     */
    public URL getReportServer() {
        return serverUrl;
    }

    /**
     * The RIS data (orders and reports) of a patient: the report server's data servlet, asked in
     * this session's name. RisDataClient adds the schema version to the query.
     */
    public URL getRisUrl(String patientId) {
        return new HttpUtilities.UriBuilder(getReportServer(), "/XmlDataServlet/XmlDataServlet.Execute")
                .addParameter("action", "getRisData")
                .addParameter("patientId", patientId)
                .addParameter("username", getUsername())
                .addParameter("SID", getSessionId())
                .getUrl();
    }

    /**
     * Reports are read and entered as the logged-in user.
     */
    public XmlUser getReportUser() {
        return getUser();
    }

    /**
     * The language chosen at login (LoginWindow sets it as the default locale).
     */
    public Locale getReportLocale() {
        // The process-wide default, not a per-session setting.
        return Locale.getDefault();
    }

    /**
     * Where exceptions in this session's frames go: a notifier that reports them to the user and
     * the error log, created on first use.
     */
    public ExceptionHandler getExceptionHandler() {
        // Lazy and unsynchronized; the handler keeps a reference to this session.
        if (exceptionHandler == null) {
            exceptionHandler = new ExceptionNotifier(this);
        }
        return exceptionHandler;
    }

    /** When a window of this session last had the focus; 0 when none has had it. */
    public long getLastActivity() {
        long last = 0;
        for (Viewer viewer : viewers) {
            last = Math.max(last, viewer.getLastFocusTime());
        }
        return last;
    }

    /**
     * Closes the session's viewer frames, then the other windows its window manager holds, its error
     * log and search frame, then lets its features' parts release what they hold.
     */
    public void close() {
        // Copied because removeViewer changes the set while the loop runs.
        for (Viewer viewer : new ArrayList<Viewer>(viewers)) {
            viewer.setUpContent();
            removeViewer(viewer);
        }
        windowManager.disposeAll();
        if (errorLog != null) {
            errorLog.dispose();
        }
        // After close the workflow record has no primary frame.
        viewingFrame = null;
        if (searchFrame != null) {
            searchFrame.setUpContent();
            searchFrame.dispose();
        }
        for (HelpController service : services.values()) {
            service.release();
        }
        // The retriever exists only if getSeriesRetriever was called; otherwise there is nothing
        // to stop.
        if (seriesRetriever != null) {
            seriesRetriever.stop();
        }
        lockState.close();
    }

    /** Every series this session has loaded, shared by its viewers. */
    public SeriesSet getSeriesSet() {
        return seriesSet;
    }

    /** The open viewer frames of this session. */
    public Set<Viewer> getViewers() {
        // The live set, not a copy: iterating it while viewers are added or removed fails.
        return viewers;
    }

    public void addViewer(Viewer viewer) {
        // viewers and the window manager are kept in step; removeViewer undoes both.
        viewers.add(viewer);
        windowManager.addViewWindow(viewer);
    }

    public void removeViewer(Viewer viewer) {
        viewers.remove(viewer);
        windowManager.removeViewWindow(viewer);
    }

    /** The session's registry of its viewers' windows: the window manager. */
    public WindowManager getViewerRegistry() {
        return windowManager;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Builds the session's main viewing frame, titled with the product and who is logged in where.
     * Its controller is the main viewing frame controller (CloseAllStudiesAction), over this
     * session's frames and prior managers. The program takes the user's theme first: the theme
     * running is the one of the preferences.
     */
    public void createViewingFrame() {
        ThemeUtils.changeTheme(AppearancePreferenceStore.getLookAndFeelTheme(getPreferenceRoot()),
            AppearancePreferenceStore.getLookAndFeelFont(getPreferenceRoot()));
        // The frame and its controller need each other: the frame is built with the controller,
        // then setFrame closes the loop.
        CloseAllStudiesAction controller = new CloseAllStudiesAction(getWorkflowRecord(), getPriorService());
        viewingFrame = new Viewer(this, controller, FrameType.VIEWER);
        controller.setFrame(viewingFrame);
        viewingFrame.setTitle(formatTitle(ProductInfo.getProductName()));
        // Views exist before the frame is registered with the window manager.
        viewingFrame.initializeViews();
        addViewer(viewingFrame);
        searchFrame = new SearchFrame(this);
        windowManager.addWindow(searchFrame);
    }

    /**
     * The user's preferences dialog over the viewing frame: the one showing, else a new one, whose
     * panes read the preferences as they are now (a pane reads them once).
     */
    public CancellableContainer getPreferencesDialog() {
        // A hidden dialog is rebuilt rather than reshown, so its panes read current preferences.
        if (preferencesDialog == null || !preferencesDialog.isVisible()) {
            preferencesDialog = new CancellableContainer(getViewingFrame(),
                Messages.localize("PreferencesDialog.Title"), new UserPreferencesModel(this), false);
        }
        return preferencesDialog;
    }

    /**
     * The session's unsaved work that closing would lose: the preferences dialog's pending changes
     * and what the features' parts hold (HelpController.getClosingMetadata).
     */
    public List getClosingMetadata() {
        // Copied, so adding the services' items leaves the dialog's own list unchanged.
        List closingMetadata = new ArrayList(preferencesDialog == null ? new ArrayList() : preferencesDialog.getClosingMetadata());
        for (HelpController service : services.values()) {
            closingMetadata.addAll(service.getClosingMetadata());
        }
        return closingMetadata;
    }

    /** The session's search window, made with the viewing frame; null before. */
    public SearchFrame getSearchFrame() {
        return searchFrame;
    }

    /**
     * The session's frames as a workflow sees them: the primary frame is the main viewing frame,
     * the current one the viewer that last had the focus (the primary frame before any has).
     */
    public WorkflowRecord getWorkflowRecord() {
        return new WorkflowRecord() {
            public Viewer getCurrentFrame() {
                Viewer current = viewingFrame;
                for (Viewer viewer : viewers) {
                    // Strictly later focus wins, so on a tie the earlier candidate, starting with
                    // the viewing frame, stays. Example: focus times 100 on the viewing frame and
                    // 250 on another viewer give the other viewer.
                    if (current == null || viewer.getLastFocusTime() > current.getLastFocusTime()) {
                        current = viewer;
                    }
                }
                return current;
            }

            public Viewer getPrimaryFrame() {
                return viewingFrame;
            }
        };
    }

    public Viewer getViewingFrame() {
        return viewingFrame;
    }

    /** The data source series are loaded from, as the login strategy creates it. */
    public SeriesLocator getDataSource() {
        return dataSource;
    }

    /** The session's data source, registered with the data sources that the searches ask. */
    public void setDataSource(SeriesLocator dataSource) {
        this.dataSource = dataSource;
        // Every data source set is added to the shared manager; none is taken out here.
        DataSourceManager.getInstance().getDsm().addItem(dataSource);
    }

    /**
     * The location the session connects to, as the login strategy set it (the server, or the
     * standalone location without a URL); null until the strategy has run.
     */
    public ServerLocation getConnection() {
        return connection;
    }

    public void setConnection(ServerLocation connection) {
        this.connection = connection;
    }

    /**
     * Opens the session on its connection: the location's alias and URL become the session's
     * where the session has none.
     */
    public void startConnection() {
        // Requires setConnection first unless both alias and URL are already set; values already
        // set are kept.
        if (alias == null) {
            alias = connection.getAlias();
        }
        if (serverUrl == null) {
            serverUrl = connection.getUrl();
        }
    }

    /** Where the user's roaming profile (preferences kept on the server) is read and written. */
    public RoamingProfileBackingStore getRoamingProfileStore() {
        return roamingProfileStore;
    }

    /**
     * With a store that offers roaming profiles, the preferences of the user logged in are those
     * of the user's active profiles from now on (this machine's when they cannot be loaded).
     */
    public void setRoamingProfileStore(RoamingProfileBackingStore roamingProfileStore) {
        this.roamingProfileStore = roamingProfileStore;
        // Cleared first, so a store without the service, a missing user name or a failed load
        // leaves local preferences in use.
        preferenceManager = null;
        if (roamingProfileStore != null && roamingProfileStore.isServiceEnabled() && getUsername() != null) {
            try {
                PreferenceManager manager = new PreferenceManager(roamingProfileStore, getUsername());
                // Profiles load before the manager is kept: a failure never leaves a half-loaded
                // manager in place.
                manager.loadProfiles();
                preferenceManager = manager;
            } catch (ServiceException | BackingStoreException e) {
                Log.exception("The roaming profiles could not be loaded: the preferences kept on this machine are used", e);
            }
        }
        // Both caches are dropped so the next read rebuilds them over the new source.
        preferenceRoot = null;
        displaySettings = null;
    }

    /** The roaming preferences of the user logged in; null without a roaming profile store. */
    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /** Listeners of this session's events (a study opened, a viewer event ...), by event class. */
    public void addListener(Class eventType, EventListener listener) {
        eventDispatcher.addListener(eventType, listener);
    }

    public void removeListener(Class eventType, EventListener listener) {
        eventDispatcher.removeListener(eventType, listener);
    }

    public void fireEvent(EventObject event) {
        eventDispatcher.fireEvent(event);
    }

    /**
     * Tells the session's listeners that the series at these locations (SeriesLocation) changed
     * in a viewer: one StudyEvent per series, by its UID (ColorRules recomputes the order colours
     * of the viewers that hold it).
     */
    public void post(List seriesLocations) {
        // Every element must be a SeriesLocation or the cast fails mid-loop, after earlier events
        // have fired.
        for (SeriesLocation location : (List<SeriesLocation>) seriesLocations) {
            fireEvent(new StudyEvent(location.getSeriesUid()));
        }
    }

    /** The dispatcher of this session's events, for those that aggregate them (ColorRules). */
    public EventDispatcher getSeriesChangedEvents() {
        return eventDispatcher;
    }

    /**
     * The preferences of the user logged in (of the site default user before that), under the
     * users' node of the local preferences; with roaming profiles, over the user's active profiles.
     */
    public PreferenceNodeManager getPreferenceRoot() {
        // Cached: a root built before the user name was set stays under the default user's node
        // until setRoamingProfileStore resets it.
        if (preferenceRoot == null && preferenceManager != null) {
            preferenceRoot = preferenceManager.getPreferenceNodeRoot();
        } else if (preferenceRoot == null) {
            // Without a user name, the default user name minus its first character names the node.
            String name = getUsername() == null ? UserPreferenceUtilities.DEFAULT_USER_NAME.substring(1) : getUsername();
            preferenceRoot = new PreferenceNodeManager(Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(name)),
                AtomicCommitter.TRIVIAL_COMMITER);
        }
        return preferenceRoot;
    }

    /** The node at the path (as "/Gui/Tools") of the preferences of the user logged in. */
    public PreferenceNodeManager getPreferenceNodeManager(String path) {
        // A new manager on each call, all over the same user node.
        return new PreferenceNodeManager(getPreferenceRoot().getUserNode(), path, AtomicCommitter.TRIVIAL_COMMITER);
    }

    /** The display preferences of this session's viewer windows. */
    public DisplaySettings getDisplaySettings() {
        if (displaySettings == null) {
            // Built over the root current now and dropped with it in setRoamingProfileStore.
            displaySettings = new DisplaySettings(getPreferenceRoot());
        }
        return displaySettings;
    }

    /** How the user has mammograms oriented (a preference). */
    public AnatomicalOrientation getAnatomicalOrientation() {
        return AppearancePreferenceStore.getAnatomicalOrientation(getPreferenceRoot());
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomain(String domainName) {
        this.domainName = domainName;
    }

    /** The name the server is shown under, as the bookmark's alias. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** "none" when the session connects without a proxy. */
    public void setProxyMode(String proxyMode) {
        this.proxyMode = proxyMode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** The bookmark the session was opened from. */
    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    /** False for a session without a server (standalone). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHomeUrl(URL homeUrl) {
        this.homeUrl = homeUrl;
    }

    /** The base URL of the session's help documents: its home URL. */
    public URL getDocumentBaseUrl() {
        return homeUrl;
    }

    public void setUpgradeUrl(URL upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    /**
     * Sets the session up once the user has logged in: the features the user gets follow from
     * the privileges, the site's control file and how the session was opened. A local (CD viewer)
     * session has no server features and searches the DICOMDIR; a licensed viewer imports DICOM
     * and keeps the search tool without a server; switching users needs a login strategy that is
     * available. Each enabled feature then sets up its part of the session (getService).
     * Requires the control file (loaded before login).
     *
     * @param trackIdle true when the session is to be locked when idle (not for automatic login)
     * @param forceProxy true when the session connects through the proxy (-nodirect)
     */
    public void initialise(boolean local, boolean licensed, boolean available, boolean trackIdle,
            Collection<PrivilegeSet> privileges, boolean forceProxy) {
        this.forceProxy = forceProxy;
        // Needs the control file: the service flags and the features read it.
        featureManager = new FeatureManager(controlFile, !local, available, true, licensed,
            isServiceAvailable("worklistServiceAvailable"), isServiceAvailable("transcriptionistWorklistServiceAvailable"),
            isServiceAvailable("useLegacyWorkflowApplication"), privileges, local, this);
        featureManager.logEnabledFeatures(getUsername());
        // Local sessions keep the no-op lock, so they never lock or track idle time.
        if (!local) {
            lockState = new SessionLockingManager(new ConnectionInfoAdapter(this), new XmlDataSessionClient(CLIENT_ID),
                visibilityManager, trackIdle);
        }
        for (Iterator<ToolPlugin> it = ((List<ToolPlugin>) featureManager.getFeatures()).iterator(); it.hasNext();) {
            ToolPlugin feature = it.next();
            // Each feature is set up on its own, so one that throws stays listed without a session
            // part and the rest still run.
            try {
                HelpController service = feature.createCommand(this);
                if (service != null) {
                    // Keyed by feature in feature order; getService and getImageHandlers follow
                    // it.
                    services.put(feature, service);
                } else if (feature instanceof ApplicationFrameExtender) {
                    // A launcher's view needs its command (ApplicationFrameExtender.createView):
                    // one that made none (it can't run here, as it logged) is not offered
                    it.remove();
                }
            } catch (ProtocolRepositoryException e) {
                Log.exception("Feature " + feature.getDisplayName() + " could not be set up for the session", e);
            }
        }
    }

    /**
     * The session's part of an enabled feature (what ToolPlugin.createCommand made for it), by
     * its class; null when no enabled feature has one.
     */
    public <T> T getService(Class<T> type) {
        // The first part in feature order that is an instance of the type wins when several are.
        for (HelpController service : services.values()) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    /** The session's part of the feature (what its createCommand made); null when it has none. */
    public HelpController getHandlerFor(ToolPlugin feature) {
        return services.get(feature);
    }

    /** The features of this session; null before initialise. */
    public FeatureManager getFeatureManager() {
        return featureManager;
    }

    /**
     * Locks the session (setBusy: its frames give way to the lock window) and unlocks it after the
     * user has logged in again (reset). A server session's lock keeps the server session alive while
     * it is unlocked, and locks when the user is idle unless the session was logged in
     * automatically; a local session never locks.
     */
    public ViewerStateHandler getLockState() {
        return lockState;
    }

    public boolean isLocked() {
        return lockState.isBusy();
    }

    /** False while the application is paused (its windows hidden). */
    public boolean isSessionActive() {
        return !WorkflowService.getInstance().isPaused();
    }

    /** The viewer to bring to the front when the frames are shown again: the one set, else the current frame. */
    public FocusState getFocusState() {
        return new FocusState() {
            public Viewer getShowOnTop() {
                return showOnTop != null && viewers.contains(showOnTop) ? showOnTop : getWorkflowRecord().getCurrentFrame();
            }

            public void setShowOnTop(Viewer viewer) {
                showOnTop = viewer;
            }
        };
    }

    /**
     * Opens the session's error log window (ErrorLogger's messages, read afresh on each show);
     * unless always, only when it holds messages not yet read.
     */
    public void showErrorLog(boolean always) {
        // The status bars are refreshed even when the log is not shown.
        if (always || ErrorLogger.getInstance().hasUnacknowledgedMessages()) {
            if (errorLog == null) {
                errorLog = new ErrorListDialog(this, Messages.localize("MainFrameStatusBarView.ErrorMessages.Tooltip"),
                    Messages.localize("MainFrameStatusBarView.NewErrors.Tooltip"));
            }
            errorLog.show();
        }
        refreshErrorDisplay();
    }

    /** An error was logged for this session; one reported opens the error log if the user's preference says so. */
    public void onErrorLogged(final boolean report) {
        // Runs later on the event thread, whichever thread logged the error; onErrorsCleared runs
        // on the caller's thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A new error ends the cleared state, so the button no longer shows
                // CLEARED_ERRORS.
                errorsCleared = false;
                refreshErrorDisplay();
                if (report && AppearancePreferenceStore.isErrorMessageListDialogPopup(getPreferenceRoot())) {
                    showErrorLog(false);
                }
            }
        });
    }

    public void onErrorsCleared() {
        errorsCleared = true;
        refreshErrorDisplay();
    }

    /** The error button of each viewer's status bar shows whether there are errors, read or not. */
    public void refreshErrorDisplay() {
        ErrorLogger log = ErrorLogger.getInstance();
        // Unread beats read, read beats cleared; CLEARED_ERRORS only when the log is empty and
        // errors were cleared since the last error.
        MainFrameStatusModel.ErrorType state = log.hasUnacknowledgedMessages() ? MainFrameStatusModel.ErrorType.UNREAD_ERRORS
            : log.hasMessages() ? MainFrameStatusModel.ErrorType.READ_ERRORS
            : errorsCleared ? MainFrameStatusModel.ErrorType.CLEARED_ERRORS : MainFrameStatusModel.ErrorType.NO_ERRORS;
        for (Viewer viewer : viewers) {
            viewer.getStatusBar().setErrorState(state);
        }
    }

    /**
     * The relevant prior managers of the orders open in this session's viewers, one per order
     * until the order is closed (removeRelevantPriorManager).
     */
    public RelevantPriorManagerProvider getPriorService() {
        return priorService;
    }

    /** The prior managers shared by the session's viewers; LoadLifetimeManager clears them. */
    public PriorService getRelevantPriorLoader() {
        return priorService;
    }

    /**
     * The session's prior managers, one per order; clear() drops those of every order. A new
     * order's manager starts with the candidate patients that the session knows of its patient:
     * none, until a worklist's patient index search sets them (setPatients).
     */
    public static class PriorService extends DefaultRelevantPriorManagerProvider {
        private final Set<OrderId> orders = new LinkedHashSet<OrderId>();

        @Override
        public RelevantPriorManager getRelevantPriorManager(OrderId orderId) {
            // add is true only the first time an order is seen, so the empty patient list is set
            // once and patients set later are not overwritten.
            boolean created = orders.add(orderId);
            RelevantPriorManager manager = super.getRelevantPriorManager(orderId);
            if (created) {
                manager.getCandidatePatientIdManager().setPatients(Collections.EMPTY_LIST);
            }
            return manager;
        }

        @Override
        public void removeRelevantPriorManager(OrderId orderId) {
            orders.remove(orderId);
            super.removeRelevantPriorManager(orderId);
        }

        public void clear() {
            // Copied because removeRelevantPriorManager removes from orders during the loop.
            for (OrderId orderId : new ArrayList<OrderId>(orders)) {
                removeRelevantPriorManager(orderId);
            }
        }
    }

    /** True when the launch settings open the session read-only (LaunchSettings.isReadOnly). */
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** True when the session connects through the proxy. */
    public Boolean getProxyType() {
        return Boolean.valueOf(forceProxy);
    }

    /** True when the control file's viewer section holds the key. */
    public static boolean hasKey(ControlFile controlFile, String key) {
        // The control file must not be null.
        return controlFile.containsKey(VIEWER_SECTION, key);
    }

    private boolean isServiceAvailable(String key) {
        // A missing key counts as unavailable, without reading it as a boolean.
        return hasKey(controlFile, key) && controlFile.getBoolean(VIEWER_SECTION, key);
    }

    private ReportDialogManager reportDialogManager;

    /** The session's report windows, one per patient; made when first asked for. */
    public synchronized ReportDialogManager getReportDialogManager() {
        if (reportDialogManager == null) {
            reportDialogManager = new ReportDialogManager(this);
        }
        return reportDialogManager;
    }

    /** The wavelet connection parameters stored per host by updateConnectionParameters. */
    private final Map connectionParameters = new LinkedHashMap();

    /**
     * The wavelet server's port on an image host, beside the wavelet proxy's (5022, ServerSettings):
     * the port that the wavelet client's own example connects to (WaveletSeriesHeaderClient.main).
     */
    private static final int WAVELET_SERVER_PORT = 5020;

    /**
     * The wavelet connection parameters for a host: the ones stored for it last, else the
     * session's: its SSL setting, the connection's proxy, its proxy mode, user and session id, to
     * the wavelet server's port, or the one that the settings' wavelet hosts (ApplicationHub) hold
     * for the host.
     */
    public WaveletConnectionParameters getConnectionParameters(String host) {
        WaveletConnectionParameters stored = (WaveletConnectionParameters) connectionParameters.get(host);
        if (stored != null) {
            // A copy, so callers changing it leave the stored parameters alone.
            return new WaveletConnectionParameters(stored);
        }
        ServerLocation location = getConnection();
        ProxyType proxyType = ProxyType.getEnum(proxyMode);
        // Without a connection, proxy host "" and port 0; a mode for which getEnum gives null
        // falls back to NO_PROXY.
        WaveletConnectionParameters parameters = new WaveletConnectionParameters(CLIENT_ID, isSecure(),
            location == null ? "" : location.getProxyHost(), location == null ? 0 : location.getProxyPort(),
            location == null ? 0 : location.getProxyPort(), proxyType == null ? ProxyType.NO_PROXY : proxyType,
            getUsername(), getSessionId());
        parameters.setDestinationHost(host);
        // The default port, overridden by each hub entry whose getSeriesRef is HostType.J2C_HOST
        // and whose getSeriesUid equals the host; the last such entry wins.
        parameters.setDestinationPort(WAVELET_SERVER_PORT);
        for (Object entry : ApplicationHub.getInstance().getWaveletProxyHosts()) {
            WaveletProxyHost waveletHost = (WaveletProxyHost) entry;
            if (waveletHost.getSeriesRef() == HostType.J2C_HOST && waveletHost.getSeriesUid().equals(host)) {
                parameters.setDestinationPort(waveletHost.getSeriesNumber());
            }
        }
        return parameters;
    }

    /** Keeps the parameters (a proxy type that changed while connecting) for later loads from their host. */
    public void updateConnectionParameters(WaveletConnectionParameters parameters) {
        // Stored as a copy, so later changes to the caller's object do not leak in.
        connectionParameters.put(parameters.getDestinationHost(), new WaveletConnectionParameters(parameters));
    }
    private SearchModel searchModel;
    private String[] tabNames;

    /**
     * The session's search model: the session's server, searched with the session's id, its
     * series mover servlet as the control file names it; made on first use.
     */
    public SearchModel getSearchModel() {
        if (searchModel == null) {
            // The session id is read on each request through the method reference; host, URL and
            // user name are fixed at creation.
            searchModel = new InteleBrowserSearchUrlBuilder(getHostName(), this::getSessionId, serverUrl);
            searchModel.setUserName(getUsername());
            searchModel.getConfiguration().setSearchAction(SearchModel.APPLET_SEARCH);
            // Builds the patient search settings if none exist yet.
            searchModel.getConfiguration().setBasePath(getPatientSearchSettings().getConfiguration().getSeriesMoverServlet());
        }
        return searchModel;
    }

    /** The names of the search frame's tabs, as the search model defines them. */
    public void setTabNames(String[] tabNames) {
        this.tabNames = tabNames;
    }

    private ReportViewerPreferences reportViewerPreferences;

    /** The report viewer's preferences ("/Report Viewer" under the user's node), made on first use. */
    public ReportViewerPreferenceProvider getPreferenceProvider() {
        if (reportViewerPreferences == null) {
            // Uses the user name and user node current at first use.
            reportViewerPreferences = new ReportViewerPreferences(AtomicCommitter.TRIVIAL_COMMITER,
                getPreferenceRoot().getUserNode(), getUsername());
        }
        return reportViewerPreferences;
    }

    private ViewerService viewerService;

    /** The session's series loading service, made on first use. */
    public synchronized ViewerService getViewerService() {
        if (viewerService == null) {
            viewerService = new ViewerService(this);
        }
        return viewerService;
    }

    private PatientSearchRetriever seriesRetriever;

    /**
     * Retrieves the session's offline series from the archive and tells its listeners as their
     * status changes; started on first use.
     */
    public synchronized PatientSearchRetriever getSeriesRetriever() {
        if (seriesRetriever == null) {
            seriesRetriever = new PatientSearchRetriever(getSearchModel(),
                message -> com.syrobex.lib.logging.DebugUtilities.printError(message));
            // Started once; close stops it if it was made.
            seriesRetriever.start();
        }
        return seriesRetriever;
    }

    private final ProviderCache dataHosts = new ProviderCache(this);

    /** The protocol library of a modality (its protocols, steps and views), one per modality. */
    public DisplayHost getDataHost(NameFormatter modality) {
        return dataHosts.getProvider(modality);
    }

    /** Drops the protocol libraries: each is read again from the user's Layout profile on its next use. */
    public void clearDataHosts() {
        dataHosts.clear();
    }

    /** A load into the current or primary frame needs a new one while the session shows no viewer. */
    public boolean isCreateNewWindow() {
        return getViewers().isEmpty();
    }

    /** The application pauses: the session's windows (or its lock window) are hidden until resume. */
    public void pause() {
        visibilityManager.applyLockState();
    }

    /** The application resumes: the session's windows are shown again, or its lock window while it is locked. */
    public void resume() {
        visibilityManager.updateVisibility();
    }

    /** The session's parts of the features (HelpControllers), in feature order. */
    public java.util.Iterator getImageHandlers() {
        // An iterator over the live map values: its remove drops a feature's part from the
        // session.
        return services.values().iterator();
    }
    /** The preference node of the patient search (below the user's node). */
    public static final String PATIENT_SEARCH_NODE = "/Patient Search";
    private PatientSearchSettings patientSearchSettings;
    private SearchPreferences searchPreferences;

    /** The session's patient search settings (search mode, control file configuration), made on first use. */
    public PatientSearchSettings getPatientSearchSettings() {
        if (patientSearchSettings == null) {
            patientSearchSettings = new PatientSearchSettings(this);
        }
        return patientSearchSettings;
    }

    /** The rows of the user's row-based patient search, made on first use. */
    public SearchPreferences getSearchPreferences() {
        if (searchPreferences == null) {
            searchPreferences = new SearchPreferences(getPreferenceNodeManager(PATIENT_SEARCH_NODE));
        }
        return searchPreferences;
    }

    private ArchiveRetrievalHandler retriever;

    /**
     * Retrieves the offline series of a load from the archive (asking first) before they are
     * loaded; made on first use over the session's series and its series retriever.
     */
    public synchronized ArchiveRetrievalHandler getRetriever() {
        if (retriever == null) {
            // The retriever's creation also builds the display settings and starts the series
            // retriever; nested calls hold the same monitor.
            retriever = new ArchiveRetrievalHandler(getSeriesSet(), getDisplaySettings(), getSeriesRetriever());
        }
        return retriever;
    }
    /** The frame rate (frames per second) a movie plays at by the user's preferences; the cine player's 4 (250 ms a frame) when none is kept. */
    public double getDefaultFrameRate() {
        return getPreferenceRoot().getDouble("DefaultFrameRate", 4.0);
    }
    private ManageTemplatesDialog templateManager;
    private ManageProfilesDialog profilesDialog;

    /** Opens the roaming template manager over the viewing frame (one per session). */
    public void openTemplateManager() {
        // Made once and reused even after it is hidden, unlike the preferences dialog, which is
        // rebuilt.
        if (templateManager == null) {
            templateManager = new ManageTemplatesDialog(getViewingFrame(), false,
                new RoamingTemplateManager(getRoamingProfileStore(), this));
        }
        templateManager.show();
    }

    public boolean isTemplateManagerOpen() {
        return templateManager != null && templateManager.isShowing();
    }

    /** Opens the roaming profiles dialog over the viewing frame (one per session). */
    public void showProfilesDialog() {
        if (profilesDialog == null) {
            profilesDialog = new ManageProfilesDialog(getViewingFrame(), false, new RoamingProfileManager(this));
        }
        profilesDialog.show();
    }

    public boolean isProfilesShowing() {
        return profilesDialog != null && profilesDialog.isShowing();
    }
}
