/*
 * Adapts one ProfilePreferences node to the sync callback interface. getLong and getDefaultLong
 * read the local and remote timestamps, and getString and getDefaultString read the local value
 * and the PreferenceSet value. setLong and setDefaultLong each write one side together with its
 * stamp. getRootNode returns a store whose loadSettings reconciles the changed key on that same
 * node.
 */
package MelvaVo;

import com.syrobex.preferences.nodemanager.ProfilePreferencesUtilities;

import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Gives a sync handler access to the local and remote timestamps and values of a profile node.
 */
public class ProfileSyncCallbacks implements PreferenceSyncCallbacks
{
    public final ProfilePreferences profile;

    public ProfileSyncCallbacks(ProfilePreferences profile)
    {
        this.profile = profile;
    }

    public Set getKeys() throws BackingStoreException
    {
        return ProfilePreferences.getAllKeys(profile);
    }
    
    public Long getLastModified()
    {
        // The store's current timestamp, not the stamp of any particular key.
        return new Long(ProfilePreferences.getProfileContext(profile).getTimestamp());
    }
    
    public Long getLong(String key)
    {
        // Null when the local timestamp is missing or does not convert to a Long.
        return ProfilePreferencesUtilities.convertToLong(ProfilePreferences.getLocalTimestampOf(profile, key));
    }
    
    public Long getDefaultLong(String key)
    {
        return ProfilePreferencesUtilities.convertToLong(ProfilePreferences.getRemoteTimestampOf(profile, key));
    }
    
    public String getString(String key)
    {
        return ProfilePreferences.getLocalValueOf(profile, key);
    }
    
    public String getDefaultString(String key)
    {
        return ProfilePreferences.getRemoteDataOf(profile, key);
    }
    
    public void setLong(String key, Long timestamp, String value)
    {
        // The timestamp must be non-null, because toString is called on it. A null value removes
        // the local value but still writes the stamp.
        ProfilePreferences.writeLocalOf(profile, key, timestamp.toString(), value);
    }
    
    public void setDefaultLong(String key, Long timestamp, String value)
    {
        ProfilePreferences.writeRemoteOf(profile, key, timestamp.toString(), value);
    }
    
    public SettingsStore getRootNode()
    {
        return new ProfileSettingsStore(this);
    }
    
    /**
     * Reconciles the changed key on the owning profile node.
     */
    private static class ProfileSettingsStore implements SettingsStore
    {
        private final ProfileSyncCallbacks callbacks;
        
        public ProfileSettingsStore(ProfileSyncCallbacks callbacks)
        {
            this.callbacks = callbacks;
        }

        public void loadSettings(PreferenceSyncCallbacks syncCallbacks, Preferences target, String changedKey) throws BackingStoreException
        {
            // The callbacks and target passed in are not used; the key is reconciled by timestamps
            // on the node this store was built for.
            callbacks.profile.reconcileKey(changedKey);
        }
    }
}
