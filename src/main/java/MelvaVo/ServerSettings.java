/*
 * Holds the viewer's launch options, each in its own field with a plain setter and a getter that
 * callers reach through LaunchSettings. The base and upgrade URLs are linked: setServerUrl and
 * setBaseUrl each derive the other one from their argument. initialise() then derives the proxy
 * host, proxy port and SSL flag from the base URL and, for a CD viewer without a server, falls
 * back to a file: URL. configure() switches to a new server and user, so the URL must be set
 * before initialise reads it, and the cleared session and proxy host make the derived values
 * follow the new server.
 */
package MelvaVo;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.net.UrlUtilities;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mutable launch settings. configure() resets the session and proxy, then derives the proxy and
 * SSL values again from the new server.
 */
public class ServerSettings implements LaunchSettings
{
  /**
   * Session id value that isNoSession() recognises.
   */
  private static final String NO_SESSION = "_noSession";
  
  private String userName = null;
  private String sessionId = null;
  private String domainName = null;
  
  /**
   * The root of the server (protocol, host and port). Proxy, SSL and host lookups all read it, and
   * each of them has its own handling for null.
   */
  private URL baseUrl = null;
  /**
   * Always written together with baseUrl by setServerUrl or setBaseUrl, unless building the
   * derived URL fails and is only logged.
   */
  private URL upgradeUrl = null;
  private boolean autoLogin = false;
  private boolean legacyLogin = false;
  private boolean useDebug = false;
  private boolean useSsl = false;
  private boolean forceProxy = false;
  private String proxyHost = null;
  /**
   * Any value set here before initialise is overwritten with 5022 when proxyHost is still null at
   * that point.
   */
  private int proxyPort = 0;
  
  private final List seriesNumbers = new ArrayList();
  private String patientId = null;
  private String accessionNumber = null;
  private boolean showViewer = false;
  private boolean hideViewer = false;
  private boolean forceFullScreen = false;
  private boolean showLoginWindow = false;
  private boolean cdViewer = false;
  
  private File cacheDirectory = null;
  private boolean showToolbar = false;
  private boolean showMenu = false;
  private boolean allowDownload = false;
  
  private boolean autoLoad = false;
  private String language = null;
  private boolean fullscreen = false;
  private SessionInfo authContext = null;
  private boolean prefetch = false;

  private String worklistUrl = null;

  private boolean singleViewer = false;
  private boolean compactMode = false;
  private boolean kioskMode = false;
  /**
   * Defaults to true, unlike the other flags.
   */
  private boolean enableWorklist = true;
  
  /**
   * Stays null until setSiteCodes is called, and getSiteCodes returns that null.
   */
  private List siteCodes = null;
  /**
   * Stays -1 until setAuthenticationKey is called.
   */
  private int authenticationKey = -1;
  private boolean skipAuthentication = false;
  
  private boolean readOnly = false;
  /**
   * Stays Prompt until setAuthMode is called.
   */
  private UnsavedChangesAction authMode = UnsavedChangesAction.Prompt;
  private boolean worklistLaunched = false;
  
  private final ArrayList studyUids = new ArrayList();
  private final List extraParameters = new ArrayList();
  /**
   * hasMoreArgs compares against this index and needs setArgs to have been called first.
   */
  private int argIndex = 0;
  /**
   * The field that setWorklistLaunched writes and isWorklistLaunched reads.
   */
  private boolean worklistLaunchedFlag;
  private String[] args;

  /**
   * Logs the failure and returns null if the URL cannot be built.
   */
  private static URL createFileUrl()
  {
    try
    {
      // A URL with only the file protocol and an empty path.
      return new URL("file:");
    }
    catch (MalformedURLException ex)
    {
      Log.exception("Failed to construct URL [file:]", ex);
      return null;
    }
  }

  /**
   * Proxy and SSL are derived before the CD viewer fallback is applied, so a fallback file: URL
   * does not feed them in this call.
   */
  public void initialise()
  {
    updateProxySettings();
    updateSslFlag();
      
    if (cdViewer)
    {
      // In this first call the fallback gets an empty host from URL.getHost(). If initialise runs
      // again while proxyHost is still null, the proxy host becomes that empty string with port
      // 5022.
      if (baseUrl == null) baseUrl = createFileUrl();
    }

    // An empty study list is only logged and does not stop initialisation.
    if (studyUids.isEmpty())
    {
      Log.trace("Invoking MelvaVo with no series parameters");
    }
}
  
  private void updateSslFlag()
  {
    // Without a base URL, useSsl keeps its current value.
    if (baseUrl == null)
    {
      Log.trace("InitialisationParameters: Base URL not provided: cannot determine SSL option.");
      return;
    }
    // Overwrites any value given to setUseSsl whenever a base URL exists, so that setter only
    // takes effect when no base URL is set.
    useSsl = UrlUtilities.isSecureHttp(baseUrl);
  }

  private void updateProxySettings()
  {
    if (baseUrl == null)
    {
      Log.trace("InitialisationParameters: Base URL not provided: cannot determine proxy host/port options.");
      return;
    }
    // A proxy host that was already set keeps its own port. Otherwise the server host is used with
    // port 5022. configure() clears the host so this default is derived again.
    if (proxyHost == null)
    {
      proxyHost = baseUrl.getHost();
      proxyPort = 5022;
    }
  }
  
  public void setArgs(String[] args)
  {
    this.args = args;
  }

  public boolean hasMoreArgs()
  {
    // Does not advance argIndex. With three args and argIndex 3, it gives false. Without a prior
    // setArgs, args is null and this throws NullPointerException.
    return(args.length > argIndex);
  }

  public void setProxyHost(String proxyHost)
  {
    this.proxyHost = proxyHost;
  }
  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }
  public void addSeriesNumber(int seriesNumber)
  {
    // The int is autoboxed, so the list holds Integer values.
    seriesNumbers.add(seriesNumber);
  }

  public void setServerUrl(URL serverUrl)
  {
    upgradeUrl = serverUrl;
    try
    {
      baseUrl = new URL(upgradeUrl.getProtocol(), upgradeUrl.getHost(), upgradeUrl.getPort(), "");
    }
    catch (MalformedURLException ex)
    {
      Log.exception("This should not happen.", ex);
    }
  }

  public void setBaseUrl(URL baseUrl)
  {
    this.baseUrl = baseUrl;
    try
    {
      upgradeUrl = new URL(this.baseUrl, "/MelvaVo/MelvaVo.upgrade");
    }
    catch (MalformedURLException ex)
    {
      Log.exception("This should not happen.", ex);
    }
  }

  public void setSiteCodes(List siteCodes)
  {
    // The caller's list is stored by reference, not copied.
    this.siteCodes = siteCodes;
  }

  public void setAuthenticationKey(int k)
  {
    authenticationKey = k;
  }

  @Override
  public int getAuthenticationKey()
  {
    return authenticationKey;
  }

  @Override
  public URL getBaseUrl()
  {
    return baseUrl;
  }

  @Override
  public URL getUpgradeUrl()
  {
    return upgradeUrl;
  }

  @Override
  public String getServerHost()
  {
    // Returns an empty string rather than null when no base URL is set.
    if (baseUrl == null) {
      return("");
    }
    else
    {
      return baseUrl.getHost();
    }
  }

  @Override
  public String getAlias()
  {
    // The server's bookmark is found by its URL, as the login finds it.
    ServerLocation bookmark = ServerUrlBookmarks.findBookmark(baseUrl);
    // The alias is null, not empty, when the bookmark has none.
    return bookmark.hasAlias() ? bookmark.getAlias() : null;
  }

  @Override
  public String[] getArgs()
  {
    return args;
  }

  public boolean isAutoLogin()
  {
    return autoLogin;
  }
  public boolean isLegacyLogin()
  {
    return legacyLogin;
  }
  @Override
  public String getUserName()
  {
    return userName;
  }

  @Override
  public String getSessionId()
  {
    return sessionId;
  }
  @Override
  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }
  @Override
  public String getDomainName()
  {
    return domainName;
  }

  public boolean isUseDebug()
  {
    return useDebug;
  }

  @Override
  public List getStudyUids()
  {
    // Callers get a read-only view. addStudyUid is the only way to change the list.
    return Collections.unmodifiableList(studyUids);
  }
  public void addStudyUid(String uid)
  {
    // Duplicates are kept, and null is not rejected.
    studyUids.add(uid);
  }

  @Override
  public String getStudyInstanceUid()
  {
    // The -studyUid: option's value (ArgumentParser stores it as the worklist URL).
    return worklistUrl;
  }

  @Override
  public List getExtraParameters()
  {
    return(Collections.unmodifiableList(extraParameters));
  }

  public void addExtraParameters(List e)
  {
    // The elements are copied in, so later changes to the caller's list do not show up here.
    extraParameters.addAll(e);
  }

  @Override
  public boolean isAutoLoad()
  {
    return autoLoad;
  }

  @Override
  public String getLanguage()
  {
    return language;
  }

  @Override
  public boolean isFullscreen()
  {
    return fullscreen;
  }

  @Override
  public SessionInfo getAuthContext()
  {
    return authContext;
  }

  /**
   * The base URL must be set before initialise(), which reads it. Clearing proxyHost makes the
   * proxy host follow the new server.
   */
  @Override
  public void configure(URL server, String userName, String domain)
  {
    // This must come first: setBaseUrl also resets upgradeUrl, and initialise reads baseUrl.
    setBaseUrl(server);
    this.userName = userName;
    domainName = domain;
    // Drops the old session, so isNoSession is false until a new id is set.
    sessionId = null;
    proxyHost = null;
    // With proxyHost cleared, the proxy is always derived again, using port 5022, even when a port
    // was set earlier with setProxyPort.
    initialise();
  }

  @Override
  public boolean isUseSsl()
  {
    return useSsl;
  }

  @Override
  public boolean isForceProxy()
  {
    return forceProxy;
  }

  @Override
  public String getProxyHost()
  {
    // An unset proxy host is reported as an empty string.
    if(proxyHost == null)
    {
      // Callers and dumpSettings therefore never see null, even though the field itself can be
      // null.
      return "";
    }
    else
    {
      return proxyHost;
    }
  }

  @Override
  public int getProxyPort()
  {
    return proxyPort;
  }

  @Override
  public List getSeriesNumbers()
  {
    // Returns the backing list itself, not a read-only view.
    return seriesNumbers;
  }

  @Override
  public List getSiteCodes()
  {
    return siteCodes;
  }

  @Override
  public String getPatientId()
  {
    return patientId;
  }

  @Override
  public String getAccessionNumber()
  {
    return accessionNumber;
  }

  @Override
  public boolean getShowViewer()
  {
    return showViewer;
  }

  @Override
  public boolean getHideViewer()
  {
    return hideViewer;
  }

  @Override
  public boolean isForceFullScreen()
  {
    return forceFullScreen;
  }

  @Override
  public boolean isShowLoginWindow()
  {
    return showLoginWindow;
  }

  @Override
  public boolean isCdViewer()
  {
    return cdViewer;
  }

  @Override
  public boolean isAllowDownload()
  {
    return allowDownload;
  }

  @Override
  public File getCacheDirectory()
  {
    return cacheDirectory;
  }

  @Override
  public boolean isShowToolbar()
  {
    return showToolbar;
  }

  @Override
  public boolean isShowMenu()
  {
    return showMenu;
  }

  @Override
  public boolean isSingleViewer()
  {
    return singleViewer;
  }

  @Override
  public boolean isEnableWorklist()
  {
    return enableWorklist;
  }

  @Override
  public boolean isNoSession()
  {
    // A null session id gives false.
    return NO_SESSION.equals(sessionId);
  }

  @Override
  public String getWorklistUrl()
  {
    return worklistUrl;
  }

  @Override
  public boolean isPrefetch()
  {
    return prefetch;
  }

  @Override
  public boolean isCompactMode()
  {
    return compactMode;
  }

  @Override
  public boolean isKioskMode()
  {
    return kioskMode;
  }

  @Override
  public boolean isReadOnly()
  {
    return readOnly;
  }

  @Override
  public boolean isSkipAuthentication()
  {
    return skipAuthentication;
  }

  @Override
  public boolean isWorklistLaunched()
  {
    // Reads the flag written by setWorklistLaunched.
    return worklistLaunchedFlag;
  }

  /**
   * Prints one line per setting with the given prefix. It covers only some settings: base URL,
   * domain, language and the view-mode flags are not printed. Values come through the getters, so
   * an unset proxy host prints as blank.
   */
  public void dumpSettings(Debug out, String prefix)
  {
    out.print(prefix, "Use Debug         : " + isUseDebug());
    out.print(prefix, "User Name         : " + getUserName());
    out.print(prefix, "SID               : " + getSessionId());
    out.print(prefix, "Use SSL           : " + isUseSsl());
    out.print(prefix, "Force proxy       : " + isForceProxy());
    out.print(prefix, "Proxy host        : " + getProxyHost());
    out.print(prefix, "Proxy port        : " + getProxyPort());        
    out.print(prefix, "Upgrade URL       : " + getUpgradeUrl());
    out.print(prefix, "Site Codes        : " + getSiteCodes());
    out.print(prefix, "Patient ID        : " + getPatientId());
    out.print(prefix, "Accession #       : " + getAccessionNumber());
    out.print(prefix, "Show viewer       : " + getShowViewer());
    out.print(prefix, "Hide viewer       : " + getHideViewer());
    out.print(prefix, "Show login window : " + isShowLoginWindow());
    out.print(prefix, "CD Viewer         : " + isCdViewer());
    out.print(prefix, "Enable Worklist   : " + isEnableWorklist());
    out.print(prefix, "Authentication Key: " + getAuthenticationKey());
        
    List uids = getStudyUids();
    // Numbers the study UIDs from 0. For example, two UIDs print as "0 UID: a" and "1 UID: b".
    for (int i = 0; i < uids.size(); i++)
    {
        out.print(prefix, i + " UID: " + uids.get(i));
    }
  }
  
  public void setUserName(String userName)
  {
    this.userName = userName;
  }
  public void setDomainName(String domainName)
  {
    this.domainName = domainName;
  }
  public void setAutoLogin(boolean autoLogin)
  {
    this.autoLogin = autoLogin;
  }
    public void setLegacyLogin(boolean legacyLogin)
  {
    this.legacyLogin = legacyLogin;
  }
  public void setUseDebug(boolean useDebug)
  {
    this.useDebug = useDebug;
  }
  public void setUseSsl(boolean useSsl)
  {
    this.useSsl = useSsl;
  }
  public void setForceProxy(boolean forceProxy)
  {
    this.forceProxy = forceProxy;
  }

  public void setPatientId(String patientId)
  {
    this.patientId = patientId;
  }
  public void setAccessionNumber(String accessionNumber)
  {
    this.accessionNumber = accessionNumber;
  }
  public void setShowViewer(boolean showViewer)
  {
    this.showViewer = showViewer;
  }
  public void setHideViewer(boolean hideViewer)
  {
    this.hideViewer = hideViewer;
  }
  public void setForceFullScreen(boolean forceFullScreen)
  {
    this.forceFullScreen = forceFullScreen;
  }
  public void setShowLoginWindow(boolean showLoginWindow)
  {
    this.showLoginWindow = showLoginWindow;
  }
  public void setCdViewer(boolean cdViewer)
  {
    this.cdViewer = cdViewer;
  }
  public void setCacheDirectory(File cacheDirectory)
  {
    this.cacheDirectory = cacheDirectory;
  }
  public void setShowToolbar(boolean showToolbar)
  {
    this.showToolbar = showToolbar;
  }
  public void setShowMenu(boolean showMenu)
  {
    this.showMenu = showMenu;
  }
  public void setAllowDownload(boolean allowDownload)
  {
    this.allowDownload = allowDownload;
  }
  public void setAutoLoad(boolean autoLoad)
  {
    this.autoLoad = autoLoad;
  }
  public void setLanguage(String language)
  {
    this.language = language;
  }
  public void setFullscreen(boolean fullscreen)
  {
    this.fullscreen = fullscreen;
  }
  public void setAuthContext(SessionInfo authContext)
  {
    this.authContext = authContext;
  }
  public void setPrefetch(boolean prefetch)
  {
    this.prefetch = prefetch;
  }
  public void setWorklistUrl(String worklistUrl)
  {
    this.worklistUrl = worklistUrl;
  }
  public void setSingleViewer(boolean singleViewer)
  {
    this.singleViewer = singleViewer;
  }
  public void setCompactMode(boolean compactMode)
  {
    this.compactMode = compactMode;
  }
  public void setKioskMode(boolean kioskMode)
  {
    this.kioskMode = kioskMode;
  }
  public void setEnableWorklist(boolean enableWorklist)
  {
    this.enableWorklist = enableWorklist;
  }
  public void setArgIndex(int argIndex)
  {
    // Sets the position that hasMoreArgs compares with the length of args. Nothing here moves it
    // forward.
    this.argIndex = argIndex;
  }
  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }
  public void setSkipAuthentication(boolean skipAutentication)
  {
      // The parameter name is used as it stands and is copied into skipAuthentication.
      this.skipAuthentication = skipAutentication;
  }
  public void setWorklistLaunched(boolean worklistLaunched)
  {
    // Writes worklistLaunchedFlag, which is the field isWorklistLaunched returns.
    this.worklistLaunchedFlag = worklistLaunched;
  }
  @Override
  public UnsavedChangesAction getAuthMode()
  {
    return authMode;
  }
  /**
   * The string is converted through UnsavedChangesAction.lookup. The default before any call is
   * Prompt.
   */
  public void setAuthMode(String s)
  {
    // The result replaces the Prompt default. What lookup returns for an unknown string depends on
    // UnsavedChangesAction.
    authMode = UnsavedChangesAction.lookup(s);
  }

  @Override
  public boolean canLoadByStudyUid()
  {
    // ArgumentParser keeps -standalone as the prefetch flag.
    return isPrefetch();
  }

  @Override
  public boolean isLoadInPrimary()
  {
    // ArgumentParser keeps -usePrimaryWindow as the show toolbar flag.
    return isShowToolbar();
  }

  @Override
  public boolean isLoadInSecondary()
  {
    // ArgumentParser keeps -useSecondaryWindow as the show menu flag.
    return isShowMenu();
  }
}
