/*
 * Session setup that can run without a server login. With showLauncher false, performLogin
 * configures the view locally and installs an all-privileges user; otherwise the parent flow runs.
 * Logout, login results, roaming storage and loader creation first check the view's login state or
 * the keepSession flag before deferring to the parent.
 */
package MelvaVo;

import UserXml.XmlUser;

import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class StandaloneSessionHandler extends MelvaVoSetup
{
    private boolean standalone;

    public StandaloneSessionHandler(LaunchSettings config, boolean standalone)
    {
        super(config);
        this.standalone = standalone;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public LoginView getConnectionInfo()
    {
        LoginWindow userInfoWindow = new LoginWindow(config.getBaseUrl(), config.getUserName(), true);
        return userInfoWindow;
    }

    @Override
    public void performLogin(ProtocolRepository view, boolean showLauncher, boolean startProxy)
    {
        if (showLauncher)
            super.performLogin(view, showLauncher, startProxy);
        else
            configureStandalone(view);
    }

    @Override
    public void logout(ProtocolRepository view, boolean keepSession)
        throws SessionException
    {
        // Without keepSession only the view's user is cleared, and the parent logout is not
        // called.
        if (keepSession)
            super.logout(view, keepSession);
        else
            view.setUser((XmlUser)null);
    }

    @Override
    public Collection getPrivileges(XmlUser user)
    {
        // When standalone, the result is the union of the parent's privileges and those of a full
        // user created for the same username; the HashSet drops duplicates.
        if (standalone)
        {
            Set privs = new HashSet(super.getPrivileges(user));
            privs.addAll(UserLoader.createFullUser(user.getUsername()).getPrivileges().getPrivilegeList());
            return privs;
        } else
        {
            return super.getPrivileges(user);
        }
    }

    public void configureStandalone(ProtocolRepository view)
    {
        view.setLanguage(config.getLanguage());
        // The flag passed says whether the launch settings list any registered servers.
        OfflineLocation.setStandaloneOptions(view, "standalone", OfflineLocation.hasRegisteredServers(config));
        // Home and upgrade URLs are cleared for a standalone session.
        view.setHomeUrl((URL)null);
        view.setUpgradeUrl((URL)null);
        // A connection is set only when none exists, so an existing one survives. The user is
        // replaced every time.
        if (view.getConnection() == null)
            view.setConnection(new ServerLocation(view.getAlias(), null, null, false));
        view.setUser(UserLoader.createAllPrivilegesUser(config.getUserName()));
    }

    @Override
    public void handleLoginResult(ProtocolRepository view, ServerLocation server)
    {
        // A failed login removes that username from the launcher preferences.
        if (view.isLoggedIn())
            super.handleLoginResult(view, server);
        else
            ApplicationHub.getInstance().getLauncherPreferences().removeUser(view.getUsername());
    }

    @Override
    public RoamingProfileBackingStore getRoamingStore(ProtocolRepository view)
    {
        // No roaming profile store is given while logged out.
        if (!view.isLoggedIn())
            return null;
        else
            return super.getRoamingStore(view);
    }

    @Override
    public SeriesLocator createLoader(ProtocolRepository view)
    {
        // Returns null while the user is logged out, unless the session is local (its DICOMDIR).
        return view.isLoggedIn() || isLocal() ? super.createLoader(view) : null;
    }
}
