package MelvaVo;

import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.KeyPathParser;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.roamingprofiles.ProfileConflictException;

import java.util.Iterator;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * Changes made to a roaming user profile before it is saved to the profile service. An instance is
 * the session's copy of the active profile of one category (the category's remote preferences of
 * ProfilePreferences): a change is saved by the next flush, which a ProfileFlushTask runs after
 * the first change since the last flush.
 */
public class ProfileUpdater implements PreferenceSet {

    private final RoamingProfileBackingStore store;
    private final UserProfile profile;
    /**
     * Set by the first change and cleared only by a successful flush.
     */
    private boolean changed;
    /**
     * Starts on, so changes are saved unless setPersistent(false) is called.
     */
    private boolean persistent = true;

    public ProfileUpdater(RoamingProfileBackingStore store, UserProfile profile) {
        this.store = store;
        this.profile = profile;
    }

    /**
     * Stamps the profile with the given time (milliseconds) as its revision, so it counts as
     * written then.
     */
    public static void updateTimestamp(UserProfile profile, long time) {
        // A flush stamps this time before saving, then replaces it with the revision the service
        // returns.
        profile.setProfileRevisionId(time);
    }

    /**
     * Drops the profile's own values, so that its backing template's values apply again.
     */
    public static void applyTemplate(UserProfile profile) {
        for (Iterator it = profile.keySet().iterator(); it.hasNext();) {
            profile.removeKey((String) it.next());
        }
    }

    public String getProfileName() {
        return profile.getProfileIdentifier().getProfileName();
    }

    public synchronized String getValue(KeyPath key) {
        return profile.get(key.getKeyPath());
    }

    /** Setting the value the profile holds, or removing a key it lacks, changes nothing. */
    public synchronized void setValue(KeyPath key, String value) {
        // A null value throws NullPointerException here; use remove to clear a key.
        if (!value.equals(profile.get(key.getKeyPath()))) {
            profile.put(key.getKeyPath(), value);
            setChanged();
        }
    }

    public synchronized void remove(KeyPath key) {
        // Only a non-null previous value counts as a change.
        if (profile.removeKey(key.getKeyPath()) != null) {
            setChanged();
        }
    }

    /** The first change since the last flush schedules the next one. */
    private void setChanged() {
        // Later changes made before the flush are saved by that same flush without scheduling
        // another.
        if (!changed) {
            changed = true;
            reschedule();
        }
    }

    public synchronized Set keys() {
        return profile.keySet();
    }

    public synchronized KeyPath[] getSubPaths(String prefix) {
        return new KeyPathParser(profile.keySet()).keyPaths(prefix);
    }

    public synchronized String[] getChildNames(String prefix) {
        return new KeyPathParser(profile.keySet()).nodePaths(prefix);
    }

    /** While off, a flush saves nothing. */
    public synchronized void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Saves the profile on the profile service when it changed. A conflict with the stored profile
     * is a PreferencesStoreException (the profile is out of sync); another failure of the service
     * is a BackingStoreException whose cause is the service's exception.
     */
    public synchronized void flush() throws BackingStoreException {
        if (!changed || !persistent) {
            return;
        }
        try {
            updateTimestamp(profile, System.currentTimeMillis());
            profile.setProfileRevisionId(store.createRoamingProfileService().setProfile(profile));
            // Cleared only after the save succeeds; if it fails, changed stays true and the next
            // flush call tries the save again.
            changed = false;
        } catch (ProfileConflictException e) {
            throw new PreferencesStoreException(getProfileName() + ": " + e.getMessage());
        } catch (ServiceException e) {
            throw new BackingStoreException(e);
        }
    }

    /** Schedules a flush after ProfileFlushTask's delay. */
    public void reschedule() {
        // Each call creates a new ProfileFlushTask.
        new ProfileFlushTask(this).scheduleFlush();
    }
}
