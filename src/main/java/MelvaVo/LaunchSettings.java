package MelvaVo;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Context a viewer exposes to its components. The only mutators here are setSessionId and configure;
 * everything else is read-only.
 */
public interface LaunchSettings
{
    public static final int SESSION_CODE = 5022;

    public abstract int getAuthenticationKey();

    public abstract URL getBaseUrl();

    public abstract URL getUpgradeUrl();

    public abstract String getServerHost();

    /** The custom name of the server's bookmark, or null when it has none. */
    public abstract String getAlias();

    public abstract String getUserName();

    /**
     * The session id is the one value that may change after launch, through setSessionId, so read
     * it when it is needed.
     */
    public abstract String getSessionId();
    
    public abstract void setSessionId(String sessionId);

    public abstract String getDomainName();

    /**
     * Raw lists with no declared element type, so callers must cast each element.
     */
    public abstract List getStudyUids();

    /** The first study UID given, or null. */
    public abstract String getStudyInstanceUid();

    /**
     * Raw list, like getStudyUids; each element must be cast.
     */
    public abstract List getExtraParameters();

    public abstract boolean isAutoLoad();

    public abstract String getLanguage();

    public abstract boolean isFullscreen();

    public abstract SessionInfo getAuthContext();

    public abstract boolean isUseSsl();

    public abstract boolean isForceProxy();

    public abstract String getProxyHost();

    public abstract int getProxyPort();

    /**
     * Raw lists, so each element must be cast.
     */
    public abstract List getSeriesNumbers();

    public abstract List getSiteCodes();

    public abstract String getPatientId();

    public abstract String getAccessionNumber();

    public abstract boolean getShowViewer();

    public abstract boolean isReadOnly();

    public abstract boolean getHideViewer();

    public abstract boolean isForceFullScreen();

    public abstract boolean isShowLoginWindow();

    public abstract boolean isCdViewer();

    public abstract boolean isAllowDownload();

    public abstract File getCacheDirectory();

    public abstract boolean isShowToolbar();

    public abstract boolean isShowMenu();

    public abstract boolean isSingleViewer();

    public abstract boolean isEnableWorklist();

    public abstract boolean isNoSession();

    public abstract String getWorklistUrl();

    public abstract boolean isPrefetch();

    public abstract boolean isCompactMode();

    public abstract boolean isKioskMode();

    public abstract String[] getArgs();

    /**
     * Together with setSessionId, the only mutator; it takes the server URL, user name and domain
     * in a single call.
     */
    public abstract void configure(URL server, String userName, String domain);
    
    public abstract boolean isSkipAuthentication();
    
    public abstract boolean isWorklistLaunched();
    
    /**
     * Implementations that resolve a label through UnsavedChangesAction.lookup get Prompt for
     * unknown labels.
     */
    public abstract UnsavedChangesAction getAuthMode();

    /** A study UID launch (-studyUid:) loads only with -standalone, not from the image server. */
    public abstract boolean canLoadByStudyUid();

    /** -usePrimaryWindow */
    public abstract boolean isLoadInPrimary();

    /** -useSecondaryWindow */
    public abstract boolean isLoadInSecondary();
}
