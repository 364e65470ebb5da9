/*
 * Base for the login strategies. The static create method picks the concrete strategy from the
 * launch settings and licence state, and the shared config decides whether a login is needed.
 * Subclasses supply availability, session creation, login and loader creation.
 */
package MelvaVo;

import UserXml.XmlUser;

import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.net.URL;
import java.util.Collection;

/**
 * Strategy for obtaining a user or session.
 */
public abstract class LoginStrategy {


    //region Fields

    public final LaunchSettings config;

    //endregion


    //region Constructor

    public LoginStrategy(LaunchSettings config) {
        this.config = config;
    }

    //endregion


    //region Abstract methods
    
    public abstract boolean isAvailable();

    public abstract EventHandler createSession(LaunchSettings config);

    public abstract LoginView getConnectionInfo();

    public abstract void performLogin(ProtocolRepository protocol, boolean showDialog, boolean showEnrollUsersDialog);
    public abstract void handleLoginResult(ProtocolRepository protocol, ServerLocation serverlocation);

    //endregion


    
    public RoamingProfileBackingStore getRoamingStore(ProtocolRepository protocol) {
    	return null;
    }

    public void logout(ProtocolRepository protocol, boolean showLogin) throws SessionException {
        // At this level logout only clears the repository's user, and showLogin is not used.
        protocol.setUser((XmlUser) null);
    }

    public boolean isLocal() {
        return config.isCdViewer();
    }

    public abstract SeriesLocator createLoader(ProtocolRepository protocol);

    public boolean hasValidLicense() {
        return LicenseManager.hasActiveLicense();
    }

    public boolean isFirstRun() {
        return isLoginRequired(config) && WorkflowService.getInstance().getSessions().size() == 0;
    }

    public boolean requiresLogin() {
        return isLoginRequired(config) || config.isShowLoginWindow();
    }

    public Collection getPrivileges(XmlUser user) {
        return user.getPrivileges().getPrivilegeList();
    }

    public static LoginStrategy create(LaunchSettings arg) {
        // Prefetch mode gets a standalone handler with true before any licence or config file
        // check.
        if (arg.isPrefetch()) {
        	return new StandaloneSessionHandler(arg, true);
        }
        
        boolean hasLicense = LicenseManager.hasActiveLicense();
        // A licence without datadir.config fails with IllegalStateException before any strategy is
        // chosen.
        if (hasLicense && !DataDirConfig.configFileExists()) {
        	throw new IllegalStateException("Valid license found, but datadir.config is missing");
        }

        if (hasLicense) {
	        // With a licence, registered bookmarks for the base url or an http or https base url
	        // give a standalone handler; otherwise the offline location is used. Without a
	        // licence, setup runs.
	        if (hasRegisteredServers(arg) || isHttpUrl(arg.getBaseUrl())) {
	        	return new StandaloneSessionHandler(arg, false);
	        } else {
	        	return new OfflineLocation(arg);
	        }
        } else {
        	return new MelvaVoSetup(arg);
        }
    }

    public static boolean isHttpUrl(URL url) {
        // A null url does not count as http. The scheme test ignores case, so HTTPS also matches.
        if (url == null)
            return false;
        String proto = url.getProtocol();
        return proto.equalsIgnoreCase("http") || proto.equalsIgnoreCase("https");
    }

    private static boolean hasRegisteredServers(LaunchSettings arg) {
        return !ServerUrlBookmarks.bookmarksFor(arg.getBaseUrl()).isEmpty();
    }

    //region Utility methods

    private static boolean isLoginRequired(LaunchSettings config) {
        // In prefetch mode a licensed user needs to log in only when no user name is set, and
        // without a licence login is always required. In other modes login is required when the
        // base url or user name is missing, or when domain and session id are both missing; a
        // domain with no session id passes.
        if (config.isPrefetch()) {
            if (LicenseManager.hasActiveLicense())
                return config.getUserName() == null;
            Log.trace("Attempt to login in standalone mode without a valid license.");
            return true;
        } else {
            return (config.getBaseUrl() == null || config.getUserName() == null || (config.getDomainName() == null && config.getSessionId() == null));
        }
    }

    //endregion
}
