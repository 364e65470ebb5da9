/*
 * Keeps a client path, user name and password on top of VersionedConfiguration, stored through a
 * PreferenceNodeManager that the subclass supplies. Every getter and hasCredentials first call
 * ensureInitialized. That method runs initialize once, then reloads all three values from the
 * preferences on each call. Setters assign one field and then call save, which writes the
 * superclass data and then each non-null field.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

public abstract class HermesBaseLauncher
    extends VersionedConfiguration
{
    
    public static final String CLIENT_PATH_KEY = "clientpath";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";

    /**
     * True until initialize has run once; ensureInitialized sets it to false afterwards.
     */
    private boolean initialized = true;
    
    private String clientPath;
    private String username;
    private String password;
    
    public HermesBaseLauncher(final ProtocolRepository bus, final String NAME)
    {
        super(bus, NAME);
    }
    
    private void storeValue(final PreferenceNodeManager mgr, final String key, final String value)
    {
        // A null field is skipped, which leaves any stored value in place; the value stored before
        // is passed to mgr.put together with the new one.
        if (value != null)
        {
            String prior = mgr.get(key, null);
            mgr.put(key, value, prior);
        }
    }

    public abstract PreferenceNodeManager getPreferenceManager();
    
    public abstract String getDefaultClientPath();    
    
    public void initialize() 
    { 
    }
    
    @Override
    public void save() 
    {
        super.save();
        
        PreferenceNodeManager mgr  = getPreferenceManager();
        storeValue(mgr, CLIENT_PATH_KEY, clientPath);
        storeValue(mgr, USERNAME_KEY, username);
        storeValue(mgr, PASSWORD_KEY, password);
    }
    
    @Override
    public void loadVersion(final PreferenceNodeManager mgr)
    {
        super.loadVersion(mgr);
        
        // Only the client path has a default; a missing user name or password stays null.
        clientPath = mgr.get(CLIENT_PATH_KEY, getDefaultClientPath());
        username = mgr.get(USERNAME_KEY, null);
        password = mgr.get(PASSWORD_KEY, null);
    }
    
    public void ensureInitialized()
    {
        if (initialized)
        {
            initialize();
            initialized = false;
        }
        // Runs on every call, so each getter returns what was last saved rather than a cached
        // value.
        loadVersion(getPreferenceManager());
    }
    
    public boolean hasCredentials()
    {
        ensureInitialized();
        return !StringCheck.isStringBlank(clientPath) && !StringCheck.isStringBlank(username) && !StringCheck.isStringBlank(password);
    }
    
    public String getClientPath()
    {
        ensureInitialized();
        return clientPath;
    }
    
    public String getPassword()
    {
        ensureInitialized();
        return password;
    }
    
    public String getUsername()
    {
        ensureInitialized();
        return username;
    }   
    
    public void setClientPath(final String clientPath)
    {
        this.clientPath = clientPath;
        save();
    }
    
    public void setPassword(final String password)
    {
        this.password = password;
        save();
    }
    
    public void setUsername(final String username)
    {
        this.username = username;
        save();
    }

   

}
