package MelvaVo;

import Notification.Notifier;

import UserXml.XmlUser;

import com.syrobex.datamodels.user.Privilege;
import com.syrobex.lib.controlfile.ControlFile;

import java.net.URL;
import java.util.Locale;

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

    /** The subsystem the viewer's notifications are filed under (their ids read IV_n). */
    private static final String NOTIFICATION_SUBSYSTEM = "IV";

    private final URL serverUrl;
    private final boolean secure;
    private String sessionId;
    private XmlUser user;
    private ControlFile controlFile;
    private URL controlFileUrl;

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
     * The host of the server URL, as ServerSettings.getServerHost gives it for the same URL.
     */
    public String getHostName() {
        return serverUrl.getHost();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null until a user has logged in, and again after logout.
     */
    public XmlUser getUser() {
        return user;
    }

    public void setUser(XmlUser user) {
        this.user = user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * The logged-in user's name, or null when no user is logged in.
     */
    public String getUsername() {
        return user == null ? null : user.getUsername();
    }

    /**
     * False when no user is logged in.
     */
    public boolean hasPrivilege(Privilege privilege) {
        return user != null && user.getPrivileges() != null && user.getPrivileges().getPrivilegeList().contains(privilege);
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
     * Reports are read and entered as the logged-in user.
     */
    public XmlUser getReportUser() {
        return user;
    }

    /**
     * The language chosen at login (LoginWindow sets it as the default locale).
     */
    public Locale getReportLocale() {
        return Locale.getDefault();
    }
}
