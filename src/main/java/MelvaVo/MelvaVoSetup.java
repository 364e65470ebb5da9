/*
 * Drives login against the server configured in LaunchSettings. performLogin copies the base URL,
 * user name, alias, host and derived URLs from the config into the ProtocolRepository and points
 * its ServerLocation at them. handleLoginResult then records the location as the last login and,
 * when performLogin was asked to reload, re-applies the site control file. The same repository
 * later feeds the roaming-profile store and the series loader, while createSession picks an event
 * handler from the launch settings alone.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import UserXml.XmlUser;

import com.syrobex.lib.controlfile.PacsConfiguration;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.net.MalformedURLException;
import java.net.URL;

public class MelvaVoSetup
extends LoginStrategy
{
    public static final String CONFIG_FILE_NAME = "MelvaVo.cfg";
    public static final String READ_CONTROL_FILE_PATH = "/cgi-bin/readControlfile.cgi";

    /**
     * Set by performLogin and read by handleLoginResult, so performLogin must run first on the
     * same instance for a reload to happen.
     */
    private boolean reloadRequested;

    public MelvaVoSetup(LaunchSettings config)
    {
        super(config);
    }

    @Override
    public void performLogin(ProtocolRepository repository,
            boolean offline,
            boolean reload)
    {
    	reloadRequested = reload;
        // These repository fields are filled before the connection step below, because a new
        // ServerLocation is built from the repository's alias, server name and URL.
        repository.setServerUrl(this.config.getBaseUrl());
        repository.setUsername(this.config.getUserName());
        repository.setSecure(true);
        repository.setPassword(this.config.getDomainName());
        // A session id given or renewed (a reused session's new login) becomes the session's.
        if (this.config.getSessionId() != null)
        {
            repository.setSessionId(this.config.getSessionId());
        }
        repository.setDomain(this.config.getServerHost());
        repository.setAlias(this.config.getAlias());
        repository.setServerName(this.config.getServerHost());
        repository.setHomeUrl(getTrackUrl(this.config.getBaseUrl()));
        repository.setControlFileUrl(buildControlFileUrl());

        // A new ServerLocation is built only when the repository has none yet. Otherwise the existing
        // one is reused.
        if (repository.getConnection() == null)
        {
            repository.setConnection(new ServerLocation(repository.getAlias(), repository.getServerName(), repository.getServerUrl(), ServerLocation.ENABLED));
        }
        else
        {
            repository.getConnection().setUrl(repository.getServerUrl());
        }

        // Credentials and proxy are written in both branches, so a reused connection also carries
        // the current user name, domain value and proxy settings.
        repository.getConnection().setUsername(this.config.getUserName());
        repository.getConnection().setPassword(this.config.getDomainName());
        repository.getConnection().setProxy(this.config.getProxyHost(), this.config.getProxyPort());
    }

    @Override
    public void logout(ProtocolRepository repository, boolean offline)
    throws SessionException
    {
        // Loads the user from the server with the repository's current URL, name, password and
        // session id. It then stores the user's privileges as offline features and keeps the
        // session id and user that the server returned.
        XmlUser user = new UserLoader().loadUser(new ServerConnectionSettings(repository.getServerUrl(), repository.getUsername(),
                repository.getPassword(), repository.getSessionId(), null, ProtocolRepository.CLIENT_VERSION));
        ApplicationHub.getInstance().saveOfflineFeatures(user.getPrivileges().getPrivilegeList());
        repository.setSessionId(user.getSessionId().getValue());
        repository.setUser(user);
    }

    @Override
    public LoginView getConnectionInfo()
    {
        return new LoginWindow(this.config.getBaseUrl(), this.config.getUserName(), false);
    }

    /**
     * Returns null when no base URL is configured. Otherwise it builds a readControlFile.cgi
     * request on the base URL whose control_file parameter is MelvaVo.cfg.
     */
    private URL buildControlFileUrl()
    {
        URL url = this.config.getBaseUrl();
        if (url == null)
        {
            return null;
        }
        String path = CONFIG_FILE_NAME;
        UriBuilder urlBuilder = new UriBuilder(url, READ_CONTROL_FILE_PATH);
        urlBuilder.addParameter("control_file", path);
        return urlBuilder.getUrl();
    }

    /**
     * Resolves the upgrade-track directory against the server URL. Both paths start with "/", so
     * they replace any path already on serverUrl. Track "stable" gives /MelvaVo/, and a track
     * named beta gives /MelvaVo-tracks/beta/.
     */
    public static URL getTrackUrl(URL serverUrl)
    {
        URL fullTrackURL;
        try
        {
            // Any track other than exactly "stable" goes into the tracks path as is, so "Stable"
            // gives /MelvaVo-tracks/Stable/.
            String trackPref = ApplicationHub.getInstance().getUpgradeTrack();
            if("stable".equals(trackPref))
            {
                fullTrackURL = new URL(serverUrl, "/MelvaVo/");
            }
            else
            {
                String trackURLPostfix = "/MelvaVo-tracks/" + trackPref + "/";
                fullTrackURL = new URL(serverUrl, trackURLPostfix);
            }
        }
        catch(MalformedURLException e)
        {
            throw new IllegalStateException("got MalformedURLException trying to create helpBaseUrl with"
                + "upgradeUrl = " + serverUrl + ": " + e);
        }

        return fullTrackURL;
    }

    @Override
    public void handleLoginResult(ProtocolRepository repository, ServerLocation loadedLocation)
    {
        populateSession(repository, loadedLocation);

        if (reloadRequested)
        {
        	try
        	{
        		// A failed fetch of the site defaults is only logged, so the login result already
        		// stored by populateSession stands.
        		SiteDefaultsLoader.applyControlFile(repository, SiteDefaultsLoader.loadSiteDefaults(repository));
        	}
        	catch (UrlFetchException e)
        	{
        		Log.exception("Could not reload the site configuration", e);
        	}
        }
    }

    private void populateSession(ProtocolRepository repository, ServerLocation loadedLocation)
    {
        // With no loaded location nothing is recorded, not even the last login.
        if (loadedLocation == null)
        {
            return;
        }

        String alias = repository.getAlias();
        if (alias == null)
        {
            // Without an alias the location is named by its own URL, so it still has a label when
            // saved.
            alias = loadedLocation.getUrl().toExternalForm();
        }

        loadedLocation.setAlias(alias);
        loadedLocation.setEnabled(repository.isEnabled());
        BookmarkIconLoader.loadBookmarkIcon(loadedLocation, repository.getServerUrl(), repository.getControlFile());
        ApplicationHub.getInstance().getLauncherPreferences().saveLastLogin(repository.getUsername(), loadedLocation, PacsConfiguration.BrandingType.getDefaultBranding());
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public EventHandler createSession(LaunchSettings config)
    {
    	// Worklist items or identity in the config win over everything else. Next, a user name, a
    	// domain name and the SSL flag all present together select prefetching, and anything else
    	// falls back to LoadRequestListener. For example, a config with user and domain values but
    	// SSL off gets a LoadRequestListener.
    	if(WorklistSessionLoader.hasItems(config) || WorklistSessionLoader.hasIdentity(config))
    	{
    		return new WorklistSessionLoader(config);
    	}
    	
        if(hasRequiredFields(config))
        {
            return new PrefetchEventHandler(config);
        }
        
        return new LoadRequestListener(config);
    }

    private static boolean hasRequiredFields(LaunchSettings config)
    {
        String username = config.getUserName();
        String password = config.getDomainName();

        return username != null && password != null && config.isUseSsl();
    }

    @Override
    public RoamingProfileBackingStore getRoamingStore(final ProtocolRepository repository)
    {
        // Each getter reads the repository at call time, so later changes to its URL, session or
        // context are seen by the store.
        return new RoamingProfileServiceStore(new WebLinkSource(){

            @Override
            public URL getUrl()
            {
                return repository.getServerUrl();
            }

            @Override
            public String getDescription()
            {
                return repository.getSessionId();
            }

            @Override
            public String getName()
            {
                return repository.getUsername();
            }

            @Override
            public Boolean getEnabled()
            {
                return repository.getProxyType();
            }});
    }

    @Override
    public SeriesLocator createLoader(ProtocolRepository repository)
    {
        // A local (CD viewer) session's source is its DICOMDIR, the index file it was started with.
        if (isLocal())
        {
            // The local loader reads from the configured cache directory instead of the
            // repository.
            return ConnectionType.createLocalLoader(this.config.getCacheDirectory());
        }
        return ConnectionType.createLoader(repository);
    }
}
