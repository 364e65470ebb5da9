package MelvaVo;

import Notification.Notifier;

import UserXml.XmlUser;

import com.syrobex.datamodels.user.Privilege;
import com.syrobex.lib.controlfile.ControlFile;

import java.net.URL;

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

    /**
     * @param serverUrl the server's base URL, as the login settings hold it (getBaseUrl)
     * @param secure true when the connection to the server uses a client certificate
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
     * Where problems in this session are reported: the process-wide notifier, created on first
     * use.
     */
    public Notifier getNotifier() {
        return Notifier.getInstance(NOTIFICATION_SUBSYSTEM, Notifier.UNKNOWN_PACS_VERSION, CLIENT_VERSION);
    }
}
