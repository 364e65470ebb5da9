/*
 * Holds connection settings for an external context server, loaded from the preference node at the
 * application's launch path, and tracks whether a login with them succeeds. On Windows the
 * constructor loads the client library, tests the connection and registers an event listener. On
 * other platforms it only warns, and availability stays false. Setters save at once but do not
 * retest; refreshAvailability does that. release removes the listener and unloads the client.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.PlatformUtilities;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class ViewerPreferencesModule extends VersionedConfiguration {

    public static final String BASE_URL_KEY = "BaseURL";
    public static final String DSN_KEY      = "DSN";

    public static final String USERNAME_KEY      = "username";
    public static final String PASSWORD_KEY      = "password";

    private String baseUrl;
    private String dsn;
    private String username;
    private String password;

    private final ApplicationFrameExtender settings;
    private final EventListener listener;
    /**
     * Written only by the constructor and refreshAvailability, and false by default.
     */
    private boolean available;

    public ViewerPreferencesModule(ProtocolRepository protocolRepository, ApplicationFrameExtender moduleSettings) {
        super(protocolRepository, moduleSettings.getApplicationName());
        settings = moduleSettings;

        // Must run before verifyConnection, which reads the loaded URL, DSN and credentials.
        loadPreferences();

        listener = new OneViewOrderHandler(this);

        if (PlatformUtilities.isWindows()) {
            OneViewClient.load();
            available = verifyConnection();

            protocolRepository.addListener(OneViewEvent.class, listener);
        } else {
            DebugUtilities.printWarning("GE OneView Integration is only supported under Windows");
        }
    }

    @Override
    public void release() {
        getContext().removeListener(OneViewEvent.class, listener);
        OneViewClient.unload();
    }

    /**
     * Call after changing settings, since the setters leave this flag as it was.
     */
    public void refreshAvailability() {
        available = verifyConnection();
    }


    /**
     * Checks in order for a valid base URL, then a non-empty username, then a login with the
     * stored values. Any existing session is logged out first so the new values take effect. Each
     * failure is logged and reported, and the result is false.
     */
    private boolean verifyConnection() {
        if (PlatformUtilities.isWindows()) {
            DebugManager.getDefault().printTrace("Verifying if GE OneView is available");
            String errorMsg;
            if (isBaseUrlValid()) {
                String username = getUsername();
                if (username != null && (!username.isEmpty())){
                    if(OneViewClient.isLoggedIn()) {
                        OneViewClient.logout();
                    }

                    OneViewClient.setUserInformation(getDsn(), getBaseUrl(), username, getPassword());
                    // Login success is judged only by asking the client afterwards.
                    boolean available =  OneViewClient.isLoggedIn();

                    if (!available) {
                        errorMsg = "Unable to connect to the GE OneView context server." +
                                " URL: " + getBaseUrl() +
                                ", DSN configured to: " + getDsn() + ", " +
                                " Username: " + getUsername() + ". " +
                                "The integration feature will be disabled.";
                        DebugUtilities.printError(errorMsg);
                        ErrorLogger.getInstance().reportMessage(getContext(), errorMsg);
                    }
                    return available;
                } else {
                    errorMsg = "The GE OneView feature requires a valid User Name. "
                            + "The integration feature will be disabled.";
                    DebugUtilities.printError(errorMsg);
                    ErrorLogger.getInstance().reportMessage(getContext(), errorMsg);
                }

            } else {
                errorMsg = "The GE OneView feature is enabled but the application is not installed, or not configured properly. "
                                + "The integration feature will be disabled.";
                DebugUtilities.printError(errorMsg);
                ErrorLogger.getInstance().reportMessage(getContext(), errorMsg);
            }

        } else {
            DebugUtilities.printWarning("GE OneView Integration is only supported under Windows");
        }
        return false;
    }

    private boolean isBaseUrlValid() {
        String url = getBaseUrl();
        if (!StringUtils.isBlank(url)) {
            try {
                new URL(url);
                return true;
            } catch (MalformedURLException mue) {
                DebugUtilities.printException("Invalid GE OneView Base URL: " + url, mue);
                return false;
            }
        } else
            return false;
    }

    /**
     * A null value is skipped, so setting a field to null leaves the stored value in place. The
     * currently stored value is passed as the third argument.
     */
    private void putIfNotNull(PreferenceNodeManager pnm, String key, String value) {
        if(null != value)
            pnm.put(key, value, pnm.get(key, null));
    }

    private PreferenceNodeManager getPreferenceNode() {
        return getContext().getPreferenceNodeManager(settings.getLaunchPath());
    }

    /**
     * The DSN is never written, so it only ever comes from the stored preferences.
     */
    @Override
    public void save() {
        PreferenceNodeManager pnm = getPreferenceNode();
        putIfNotNull(pnm, BASE_URL_KEY, baseUrl);
        putIfNotNull(pnm, USERNAME_KEY, username);
        putIfNotNull(pnm, PASSWORD_KEY, password);

    }

    private void loadPreferences() {
        loadVersion(getPreferenceNode());
    }

    @Override
    public void loadVersion(final PreferenceNodeManager pnm) {
        // Missing keys load as null.
        super.loadVersion(pnm);
        baseUrl     = pnm.get(BASE_URL_KEY, null);
        dsn         = pnm.get(DSN_KEY, null);
        username     = pnm.get(USERNAME_KEY, null);
        password     = pnm.get(PASSWORD_KEY, null);        
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDsn() {
        return dsn;
    }

    public String getUsername() {
        return username;
    }
    
    public String getPassword() {
        return password;
    }

    /**
     * Each setter saves all three stored fields, not just the one it changed.
     */
    public void setBaseUrl(String url) {
        baseUrl = url;
        save();
    }

    public void setUsername(String u) {
        username = u;
        save();
    }
    
    public void setPassword(String p) {
        password = p;
        save();
    }

    public boolean isAvailable() {
        return available;
    }


    /** The GE OneView extension whose launch path holds these settings. */
    public ApplicationFrameExtender getApplication() {
        return settings;
    }
}
