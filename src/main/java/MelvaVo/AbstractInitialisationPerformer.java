/*
 * Drives a viewer session through start-up: the constructor builds a LoginStrategy from the
 * LaunchSettings and has it create an EventHandler, initialiseSession builds the
 * ProtocolRepository, applies read-only and the initialising lock, then registers it with
 * WorkflowService. login checks privileges and initialises the session, while loginWithCredentials
 * and setHandler hand the session back to the strategy, setHandler then resetting the lock state
 * on the Swing event thread. Methods that read the session field need initialiseSession or
 * setSession to have run first. The autoLogin flag set through setActive is read when the lock is
 * applied, so set it before initialiseSession. configureProxy works apart from the session and
 * changes the JVM-wide default ProxySelector.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.net.proxy.WebProxyManagementUtilities;
import com.syrobex.lib.net.proxy.WebProxyManagementUtilities.ProxyConnectionType;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.tools.lib.PlatformUtilities;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * Base for performers that set up, log in and configure a viewer session.
 */
public abstract class AbstractInitialisationPerformer
        implements ViewerController
{
    /**
     * Built once from the settings; privilege, licence, login, logout, lock and loader decisions
     * are delegated to it.
     */
    private final LoginStrategy loginManager;
    /**
     * Created by the strategy in the constructor, so it is tied to the same settings; trackSession
     * hands it the current session.
     */
    private final EventHandler sessionTracker;
    public final LaunchSettings connectionSettings;

    /**
     * Null until initialiseSession or setSession runs; checkValue throws IllegalStateException
     * while it is null.
     */
    public ProtocolRepository session;

    /**
     * False until setActive is called; applyLockState and loginWithCredentials read the value
     * current at call time.
     */
    private boolean autoLogin;

    /**
     * Creates a new concrete performance object with all the necessary arguments to perform the
     * initialisation.
     *
     * @param settings
     *            settings for the operation
     */
    public AbstractInitialisationPerformer(final LaunchSettings settings)
    {
        connectionSettings = settings;
        loginManager = LoginStrategy.create(settings);
        // The tracker can only be built after the strategy, because the strategy creates it.
        sessionTracker = loginManager.createSession(settings);
    }

    /**
     * The session is created, locked as initialising and only then added to WorkflowService. The
     * second constructor argument is true when the server URL uses SSL.
     */
    public void initialiseSession()
    {
        setSession(new ProtocolRepository(connectionSettings.getBaseUrl(), connectionSettings.isUseSsl()));
        session.setReadOnly(connectionSettings.isReadOnly());
        // true marks the initialising lock, applied while the session is still outside
        // WorkflowService.
        applyLockState(true);
        WorkflowService.getInstance().addSession(session);
    }

    public void setSession(ProtocolRepository session)
    {
        this.session = session;
    }

    /**
     * Returns false without initialising the session when running on macOS and the user's
     * privileges lack MAC_CLIENT; otherwise initialises the session with the strategy's local,
     * licence and availability flags and returns true. Needs session and its user to be set.
     */
    public final boolean login(ProgressWindow progressWindow, boolean autoLoginStatus)
    {
        Collection<PrivilegeSet> privileges = loginManager.getPrivileges(session.getUser());
        if (PlatformUtilities.isMacOSX() && !privileges.contains(PrivilegeSet.MAC_CLIENT)) {
            progressWindow.showMessage(Messages.getString("AbstractInitialisationPerformer.MelvaVoError.Title"),
                                       Messages.getString("AbstractInitialisationPerformer.MissingPrivileges.ErrorMessage"));

            return false;
        }

        // Auto-login and idle tracking are opposites: the negation of autoLoginStatus is what the
        // call below passes in fourth position.
        Log.trace("Automatic login is: " + (autoLoginStatus ? "ENABLED." : "DISABLED.")
                  + " User activity tracking to lock session when idle will be: " + (autoLoginStatus ? "DISABLED." : "ENABLED."));

        // Example: autoLoginStatus true passes false as the tracking flag, matching the DISABLED
        // message logged above.
        session.initialise(loginManager.isLocal(), loginManager.hasValidLicense(),
                           loginManager.isAvailable(), !autoLoginStatus, privileges, connectionSettings.isForceProxy());
        return true;
    }

    /**
     * Passes the session and the autoLogin flag to the strategy's logout and returns true when it
     * completes; an authentication or image loading failure shows that exception's title and
     * message in the progress window and returns false.
     */
    public boolean loginWithCredentials(ProgressWindow progressWindow, ServerLocation location)
    {
        try {
            loginManager.logout(session, autoLogin);
            return true;
        } catch (AuthenticationException e) {
            // The saved login for the bookmark is cleared only when its username matches the
            // session's, so a failure under another account leaves it in place.
            if (location.matchesUsername(session.getUsername())) {
                Log.trace("Remove auto-login: Authentication failed for user '"
                          + location.getUsername() + "' on server '" + location.getUrl() + "'.");
                ServerUrlBookmarks.clearLogin(location.getUrl());
            }
            DisplayableError details = e.getDetails();
            progressWindow.showMessage(details.getTitle(), details.getMessage());
            return false;
        } catch (ImageLoadException e) {
            DisplayableError errorDetails = e.getDetails();
            progressWindow.showMessage(errorDetails.getTitle(), errorDetails.getMessage());
            return false;
        }
    }

    public RoamingProfileBackingStore getRoamingProfileStore()
    {
        return loginManager.getRoamingStore(session);
    }

    /**
     * Asks the strategy for a loader for this session; a null result leaves the session unchanged,
     * otherwise the loader becomes its data source, a LOCAL one being first removed from the
     * DataSourceManager list.
     */
    public void releaseLock()
    {
        SeriesLocator dataset = loginManager.createLoader(session);
        if (dataset != null) {
            if (dataset.getDataSourceInfo() == ConnectionType.LOCAL) {
                DataSourceManager.getInstance().getDsm().removeItem(dataset);
            }
            session.setDataSource(dataset);
        }
    }

    public void handleSessionInterruption(Component component)
    {
        // An unlocked session needs no account check, so nothing is shown.
        if (!session.isLocked()) {
            return;
        }

        Frame parent = getParentFrame(component);
        AccountStatusChecker.checkAccountStatus(session, parent);
    }

    /**
     * Returns the component when it is a Frame, else its window ancestor when that is a Frame, and
     * null otherwise, for example inside a Dialog or before the component is in any window.
     */
    public Frame getParentFrame(Component component)
    {
        if (component instanceof Frame) {
            return (Frame) component;
        }

        Window ancestorWindow = SwingUtilities.getWindowAncestor(component);
        return (ancestorWindow instanceof Frame) ? (Frame) ancestorWindow : null;
    }

    /**
     * Applies lock state on the session.
     */
    public void applyLockState(final boolean initialising)
    {
        // initialiseSession passes true here; the autoLogin flag is forwarded as it stands when
        // this runs.
        loginManager.performLogin(session, autoLogin, initialising);
    }

    public void trackSession()
    {
        sessionTracker.handle(session);
    }

    public void showConnectionError(String stage, ProgressWindow progressWindow)
    {
        // stage becomes the title, and the session host name is the first MessageFormat argument
        // of the message text.
        progressWindow.showMessage(
                stage,
                MessageFormat.format(Messages.getString("AbstractInitialisationPerformer.ErrorConnectingToPacs.FormattedMessage"),
                                     session.getHostName()));
    }

    /**
     * @return true if log in is an auto-login
     */
    public boolean isAutoLogin()
    {
        return autoLogin;
    }

    /**
     * Only stores the flag; it takes effect at the next applyLockState or loginWithCredentials
     * call.
     */
    @Override
    public void setActive(boolean autoLogin)
    {
        this.autoLogin = autoLogin;
    }

    /**
     * Reports the login result for the location to the strategy, and only after that call returns
     * resets the session's lock state.
     */
    @Override
    public void setHandler(ServerLocation location)
    {
        loginManager.handleLoginResult(session, location);
        unlockSession(session);
    }

    @Override
    public LoginStrategy getState()
    {
        return loginManager;
    }

    @Override
    public LaunchSettings getSettings()
    {
        return connectionSettings;
    }

    /**
     * Runs the lock reset on the event dispatch thread and blocks until it finishes, whatever the
     * calling thread; any exception is logged, not rethrown, so the caller carries on.
     */
    private static void unlockSession(final ProtocolRepository session)
    {
        try {
            EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
                @Override
                public void run()
                {
                    session.getLockState().reset();
                }
            });
        } catch (Exception exception) { // NOPMD
            Log.exception("Error while trying to unlock session: " + session, exception);
        }
    }

    /**
     * True only when both host name and username equal the given values exactly, using
     * case-sensitive String.equals.
     */
    @Override
    public boolean checkValue(String hostname, String username)
    {
        if (session == null) {
            throw new IllegalStateException(
                    "This method should be called only once a session was successfuly initialized by this performer.");
        }

        return session.getHostName().equals(hostname)
               && session.getUsername().equals(username);
    }

    /**
     * Resets the Java default proxy selector and then sets up the automatic or manual proxy
     * selector requested by the given {@link ServerLocation}. If the proxy type is unknown, the
     * bookmark url is probed first and automatic proxies are chosen when it cannot be reached.
     */
    public void configureProxy(ServerLocation location)
    {
        // Resetting first keeps an earlier location's proxy from carrying over; with a null
        // location the Java default stays installed.
        ProxySelector.setDefault(WebProxyManagementUtilities.getJavaDefaultSelector());

        if (location == null) {
            return;
        }

        // The probe runs only for an unknown proxy type, and its result may switch the location to
        // AUTOMATIC before the checks at the end.
        if (location.isUnknownProxy()) {
            BookmarkUrlValidator bookmarkValidator = new BookmarkUrlValidator() {
                // Resolved relative to the bookmark URL: a base path ending in /app/ gives
                // /app/XmlDataServlet/..., while /app without the slash gives /XmlDataServlet/....
                private static final String SERVLET_PATH = "XmlDataServlet/XmlDataServlet.Execute";

                // Non-HTTP connections such as file URLs give NOT_HTTP and status 200 gives
                // HTTP_OK; a SocketException whose message contains Permission denied gives
                // PERMISSION_DENIED and an UnknownHostException gives UNKNOWN_HOST. Other status
                // codes and any other IOException, including a malformed servlet URL, end in
                // HTTP_NOT_OK.
                @Override
                public UrlValidationResult validate(URL url)
                {
                    HttpURLConnection connection = null;
                    try {
                        URL urlWithServlet = new URL(url, SERVLET_PATH);
                        Log.trace("Validating the Bookmark url " +url.toExternalForm());
                        URLConnection url_connection = urlWithServlet.openConnection();
                        if (!(url_connection instanceof HttpURLConnection)) {
                            return UrlValidationResult.NOT_HTTP;
                        }

                        connection = (HttpURLConnection) url_connection;
                        // getResponseCode sends the request, so network failures surface here as
                        // IOException.
                        int statusCode = connection.getResponseCode();
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            return UrlValidationResult.HTTP_OK;
                        }
                        Log.error("Error while validating Bookmark: url path = " +urlWithServlet.toExternalForm()
                                  + " status code is " + statusCode);

                    } catch (IOException e) {
                        if (isPermissionDenied(e)) {
                            return UrlValidationResult.PERMISSION_DENIED;
                        }
                        // Exact class comparison: a subclass of UnknownHostException falls through
                        // to HTTP_NOT_OK.
                        if (e.getClass() == UnknownHostException.class) {
                            return UrlValidationResult.UNKNOWN_HOST;
                        }
                    } finally {
                        // Once the connection is an HttpURLConnection it is disconnected on every
                        // path, early returns and exceptions included.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return UrlValidationResult.HTTP_NOT_OK;
                }

                private boolean isPermissionDenied(IOException e)
                {
                    return e instanceof SocketException
                            && e.getMessage().contains("Permission denied");
                }
            };
            URL url = location.getUrl();
            UrlValidationResult validationResult = bookmarkValidator.validate(url);
            // Only the two unreachable-host outcomes lead to the automatic-proxy check; when no
            // automatic proxy is available for the URL the proxy type is not changed here.
            if (validationResult == UrlValidationResult.PERMISSION_DENIED || validationResult == UrlValidationResult.UNKNOWN_HOST) {
                if (WebProxyManagementUtilities.areAnyAutomaticProxiesAvailable(url)) {
                    location.setProxyType(ProxyConnectionType.AUTOMATIC);
                }
            } else if (validationResult == UrlValidationResult.NOT_HTTP) {
                DebugManager.getDefault().printTrace("Using local connection. No need for proxy.");
            }
        }

        // A location with neither automatic nor manual proxy keeps the Java default selector
        // installed at the top.
        if (location.isAutomaticProxy()) {
            DebugManager.getDefault().printTrace("Using automatic proxy configuration");
            WebProxyManagementUtilities.setupDefaultAutomaticProxySelector();
        } else if (location.isManualProxy()) {
            DebugManager.getDefault().printTrace("Using manual proxy configuration");
            WebProxyManagementUtilities.setupDefaultManualProxySelector(location.getProxyHost(), location.getProxyPort());
        }
    }
}
