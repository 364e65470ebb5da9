/*
 * Logs a user in to a server. startLogin first tries an automatic login against the configured
 * base URL, unless the controller state demands an interactive login. If that is skipped or fails,
 * a login window runs on a pooled thread and prompts repeatedly until authentication succeeds or
 * the user cancels. Both paths share authenticate: rejection hides progress and stops the
 * controller, acceptance hands the server location to the controller. The default URL is applied
 * on construction and again before each login window is requested.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class LoginFlow {

    private final LaunchSettings config;
    private final ViewerController loginWindow;

    /** Creates the login flow. */
    public LoginFlow(ViewerController loginWindow) {
        config = loginWindow.getSettings();
        this.loginWindow = loginWindow;
        DefaultUrlUpdater.applyDefaultUrl();
    }

    /** Begins the login flow. */
    public void startLogin() {
        // Short-circuits: when login is required, tryAutoLogin is never called; otherwise the
        // window opens only if the automatic attempt returns false.
        if (loginWindow.getState().requiresLogin() || !tryAutoLogin()) {
            launchLoginWindow();
        }
    }

    private boolean tryAutoLogin() {
        // In prefetch mode connection info for the offline viewer jar is published with the
        // configured user name. A missing jar URL only logs a warning, and the base-URL attempt
        // below still runs.
        if (config.isPrefetch()) {
            loginWindow.setActive(false);
            URL standaloneLocation = OfflineLocation.getViewerJarUrl();
            if (standaloneLocation != null) {
                ResultPublisher.publish(new ConnectionInfo(
                                standaloneLocation, config.getUserName(), "none", false), config);
            } else {
                Log.warning("Unable to get standalone URL.  "
                                + "Login screen will be displayed");
            }
        } else {
            loginWindow.setActive(true);
        }

        // Try the last server, if there is one
        boolean isAlreadyLoggedIn = false;
        // With no base URL this returns false, so startLogin falls back to the interactive window.
        if (config.getBaseUrl() != null) {
            ServerLocation bookmark = ServerUrlBookmarks.findBookmark(config.getBaseUrl());
            ProgressWindow loginFrame = createLoginFrame();
            try {
                isAlreadyLoggedIn = authenticate(loginFrame, bookmark);
            } finally {
                loginFrame.dispose();
            }
        }
        return isAlreadyLoggedIn;
    }

    private void launchLoginWindow() {
        Runnable initializer = new Runnable() {
            @Override
            public void run() {
                runLoginLoop();
            }
        };
        // invokeAndWait in requestLoginWindow throws if called on the event dispatch thread, so
        // the loop runs on a cached pool thread.
        CallableUtilities.getUnderlyingThreadCache().execute(initializer);
    }

    private void runLoginLoop() {
        LoginView loginWindow = requestLoginWindow();
        Log.getLogger().printTrace("====[ Login Window Initialization Complete ]====");
        ProgressWindow loginFrame = null;
        try {
            ConnectionInfo login;
            do {
                login = promptLogin(loginWindow);
                // A null result means the user gave no credentials: the controller is started and
                // the loop ends, with finally still disposing any frame from an earlier attempt.
                if (login == null) {
                    this.loginWindow.start();
                    return;
                }
                // Favorite logins leave the controller inactive.
                this.loginWindow.setActive(!login.isFavorite());
                loginFrame = getLoginPanel(loginWindow);
                Log.trace("Obtained login information from LoginFrame: " + login.toString());
                ResultPublisher.publish(login, config);
            } while (!authenticate(loginFrame, login.getLocation()));
        } finally {
            if (loginFrame != null) {
                loginFrame.dispose();
                loginFrame = null;
            }
        }
    }

    private boolean authenticate(ProgressWindow progressFrame, ServerLocation bookmark) {
        // On rejection the controller is stopped and false is returned, which either keeps the
        // login loop going or sends startLogin to the window.
        if (!loginWindow.accepts(progressFrame, bookmark)) {
            progressFrame.hideProgress();
            loginWindow.stop();
            return false;
        } else {
            loginWindow.setHandler(bookmark);
            return true;
        }
    }

    /** Creates the login frame, which will serve as the progress window during authentication. */
    public ProgressWindow createLoginFrame() {
        return new EdtDispatchingWrapper(new LoadingSplashFrame());
    }

    /**
     * Prompts the user for login credentials.
     *
     * @param loginWindow the login window from which the user is prompted
     * @return the ConnectionInfo, or null if none was given
     */
    public ConnectionInfo promptLogin(LoginView loginWindow) {
        return DialogBase.showLoginDialog(loginWindow, true);
    }

    /** Shows the login window. Returns a pointer to the window. */
    public LoginView requestLoginWindow() {
        try {
            DefaultUrlUpdater.applyDefaultUrl();
            // The reference carries the view out of the Runnable, and invokeAndWait blocks until
            // it is set.
            final AtomicReference<LoginView> loginWindow = new AtomicReference<LoginView>();
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    loginWindow.set(LoginFlow.this.loginWindow.getState().getConnectionInfo());
                }
            });
            return loginWindow.get();
        } catch (Exception unexpectedError) {
            // Interruption or a failure inside the Runnable is rethrown unchecked.
            throw new TaskRuntimeException(unexpectedError);
        }
    }

    /** Returns the progress window of the given login window. */
    public ProgressWindow getLoginPanel(LoginView loginWindow) {
        return loginWindow.getLockToken();
    }
}
