/*
 * Presents a local Preferences tree and a remote store as one node tree, where every key carries a
 * value and a timestamp. A write takes one timestamp from the PreferenceStore and stores the key
 * both in the local tree and in the PreferenceSet the store resolves for that key. getSpi reads
 * the local tree first and falls back to the separate remotePrefs tree. Syncing compares the local
 * and PreferenceSet timestamps for each key and copies the newer side over the older, or hands the
 * key to its sync handler. Category operations walk the node tree and replace or remove every key
 * whose category matches.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.KeyPathParserUtils;
import com.syrobex.preferences.nodemanager.ProfilePreferencesUtilities;
import com.syrobex.roamingprofiles.ProfileModificationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public class ProfilePreferences extends AbstractPreferences
{
    /**
     * The stamp given to both sides when a key has a local value but neither side has a timestamp
     * that converts to a Long.
     */
    private static final String defaultTimestamp = "0";
    
    private final PreferenceStore profileContext;
    private Preferences localPrefs;
    private Preferences remotePrefs;
    /**
     * Maps each caller's listener to the weak wrapper registered for it, so removal can unregister
     * that same wrapper from both trees.
     */
    private  Map listenerWrappers = Collections.synchronizedMap(new HashMap());

    public ProfilePreferences(PreferenceStore profileContext, Preferences localPrefs, Preferences remotePrefs)
    {
        // The root node: with no parent and an empty name, its absolutePath() is "/".
        this(null, "", profileContext, localPrefs, remotePrefs);
    }

    private ProfilePreferences(ProfilePreferences parent,
                               String name,
                               PreferenceStore profileContext,
                               Preferences localPrefs,
                               Preferences remotePrefs)
    {
        super(parent, name);
        this.localPrefs = localPrefs;
        this.remotePrefs = remotePrefs;
        this.profileContext = profileContext;
    }

    private Preferences localNodeForPath()
    {
        // substring(1) drops the leading slash so the path is relative to localPrefs, e.g. "/a/b"
        // becomes "a/b" before escaping. remoteNodeForPath maps the same path into remotePrefs.
        return localPrefs.node(ProfilePreferencesUtilities.escape(absolutePath().substring(1)));
    }

    private Preferences remoteNodeForPath()
    {
        return remotePrefs.node(ProfilePreferencesUtilities.escape(absolutePath().substring(1)));
    }

    public AbstractPreferences childSpi(String name)
    {
        // Each child shares the parent's store and both trees; only its path differs.
        return new ProfilePreferences(this, name, profileContext, localPrefs, remotePrefs);
    }

    public String[] childrenNamesSpi() throws BackingStoreException
    {
        // Union of the local and remote child names, unescaped and filtered, with any name the
        // filter maps to null dropped.
        return (String[])CollectionUtilities.collectIgnoreNull(Arrays.asList(ProfilePreferencesUtilities.mergeStringArrays(localNodeForPath().childrenNames(), remoteNodeForPath().childrenNames())),
                                                               ProfilePreferencesUtilities.UNESCAPE_AND_FILTER).toArray(new String[0]);
    }
    
    /**
     * Unlike childrenNamesSpi, this takes the remote child names from every PreferenceSet in the
     * store rather than from remotePrefs. It is used when walking children during a sync.
     */
    private String[] mergedChildNames() throws BackingStoreException
    {
        Set childNames = new HashSet();
        childNames.addAll(Arrays.asList(localNodeForPath().childrenNames()));
        childNames.addAll(collectAllNodeNames());
        return ProfilePreferencesUtilities.filterNodeNamesForTimestampsAndEscaping(childNames);
    }

    private Set collectAllNodeNames()
    {
        Set allChildNames = new HashSet();
        List categorizedEntries = profileContext.listEntries();
        for (Iterator i = categorizedEntries.iterator(); i.hasNext();)
        {
            PreferenceSet root = (PreferenceSet)i.next();
            allChildNames.addAll(collectPathsFrom(root));
        }
        return allChildNames;
    }

    private List collectPathsFrom(PreferenceSet root)
    {
        // Children of this node's escaped path within one PreferenceSet, reduced to node names
        // with nulls dropped.
        return CollectionUtilities.collectIgnoreNull(Arrays.asList(root.getChildNames(ProfilePreferencesUtilities.escape(absolutePath()))),
                                                     KeyPathParserUtils.EXTRACT_NODE);
    }

    /**
     * Overrides AbstractPreferences.flush, so flushSpi is not reached through this method. The
     * local node is flushed first, then every PreferenceSet in the store.
     */
    public void flush() throws BackingStoreException
    {
        localNodeForPath().flush();
        List profiles = profileContext.listEntries();
        BackingStoreException exception = null;
        for (Iterator i = profiles.iterator(); i.hasNext();)
        {
            PreferenceSet category = (PreferenceSet)i.next();
            try
            {
                category.flush();
            }
            catch (BackingStoreException e)
            {
                Throwable cause = e.getCause();
                // A change the profile refused is only traced. Any other failure is kept, and the
                // last one is rethrown once every set has been tried, so one failing set does not
                // stop the rest.
                if (cause instanceof ProfileModificationException)
                {
                    Log.trace(cause.getMessage());
                }
                else
                {
                    exception = e;
                }
            }
        }
        if (null != exception)
        {
            throw exception;
        }
    }

    public void flushSpi() throws BackingStoreException
    {
    }

    public String getSpi(String key)
    {
        // A local value is returned whenever present, whatever the timestamps say; remotePrefs is
        // read only when the local tree has no value.
        String localValue = getLocalValue(key);
        if (null != localValue)
        {
            return localValue;
        }
        else
        {
            return getRemoteValue(key);
        }
    }

    public String getRemoteValue(String key)
    {
        return remoteNodeForPath().get(key, null);
    }

    public String[] keysSpi() throws BackingStoreException
    {
        return ProfilePreferencesUtilities.mergeStringArrays(localNodeForPath().keys(), remoteNodeForPath().keys());
    }

    public void putSpi(String key, String value)
    {
        // One stamp is written to both sides, so they match after a put. A null value, as passed
        // by removeSpi, removes the value on both sides but still records the stamp.
        String timestamp = newTimestamp();
        writeLocal(key, timestamp, value);
        writeRemote(key, timestamp, value);
    }

    private String newTimestamp()
    {
        // Decimal string of the store's current timestamp, e.g. 1234 becomes "1234".
        return "" + profileContext.getTimestamp();
    }

    private void syncKey(String key) throws BackingStoreException
    {
        KeyPath path = profileKeyPath(key);
        KeyPathResource resource = profileContext.getPreference(path);
        // Keys in the UNSYNCHRONIZED category are left as they are on both sides.
        if (resource.getCategory().equals(CategoryKeys.UNSYNCHRONIZED))
        {
            return;
        }
        SettingsStore settingsStore = resource.getSyncHandler();
        // A key with its own sync handler is loaded through callbacks that wrap this node;
        // otherwise its timestamps decide through reconcileKey.
        if (settingsStore != null)
        {
            settingsStore.loadSettings(createCallbacks(), this, key);            
        }
        else
        {
            reconcileKey(key);
        }
    }

    private PreferenceSyncCallbacks createCallbacks()
    {
        return new ProfileSyncCallbacks(this);
    }

    public void reconcileKey(String key) throws BackingStoreException
    {
        // Locks the PreferenceSet that holds this key, so two reconciles for keys of the same set
        // run one at a time.
        synchronized (getProfileForKey(key))
        {
            String localTimestamp = getLocalTimestamp(key);
            String remoteTimestamp = getRemoteTimestamp(key);
            Long localTimestampLong = ProfilePreferencesUtilities.convertToLong(localTimestamp);
            Long remoteTimestampLong = ProfilePreferencesUtilities.convertToLong(remoteTimestamp);
            // Neither side has a usable timestamp: a local value, if present, is stamped "0" on
            // both sides; with no local value nothing is written.
            if (localTimestampLong == null && remoteTimestampLong == null)
            {
               String localValue = getLocalValue(key);
               if (localValue == null)
               {
                   return;
               }
                writeLocal(key, defaultTimestamp, localValue);
               writeRemote(key, defaultTimestamp, localValue);
               return;
            }
           // The side reported as more recent overwrites the other, value and stamp together. For
           // example, if remote 200 is reported newer than local 100, the local side gets the
           // PreferenceSet value and stamp "200"; otherwise the PreferenceSet gets the local value
           // and the local stamp.
           if (ProfilePreferencesUtilities.isRemoteMostRecent(remoteTimestampLong, localTimestampLong))
           {
               writeLocal(key, remoteTimestamp, getRemoteData(key));
           }
            else
           {
               writeRemote(key, localTimestamp, getLocalValue(key));
           }        
        }
    }

    private String getRemoteTimestamp(String key)
    {
        PreferenceSet category = getProfileForKey(key);
        // The remote timestamp is read from the key's PreferenceSet, not from remotePrefs.
        return category.getValue(timestampKeyPath(key));
    }

    private String getLocalTimestamp(String key)
    {
        // Local timestamps sit in the "#timestamps" child of the local node, under the same key as
        // the value.
        return timestampNode().get(key, null);
    }

    public boolean hasLocalValue(String key)
    {
        return null != getLocalValue(key);
    }

    private void writeLocal(String key, String timestamp, String value)
    {
        // The stamp is written even when the value is null, so a removal keeps a timestamp that
        // reconcileKey can compare.
        timestampNode().put(key, timestamp);
        if (value == null)
        {
            localNodeForPath().remove(key);
        }
        else
        {
            localNodeForPath().put(key, value);    
        }
    }

    private String getLocalValue(String key)
    {
        return localNodeForPath().get(key, null);
    }

    private void writeRemote(String key, String timestamp, String value)
    {
        KeyPath timestampKeyPath = timestampKeyPath(key);
        KeyPath valueKeyPath = valueKeyPath(key);
        PreferenceSet category = getProfileForKey(key);
        // The same pattern applies on the remote side: the stamp is always set, and the value is
        // removed when null.
        category.setValue(timestampKeyPath, timestamp);
        if (value == null)
        {
            category.remove(valueKeyPath);
        }
        else
        {
            category.setValue(valueKeyPath, value);
        }
    }

    private String getRemoteData(String key)
    {
        KeyPath valueKeyPath = valueKeyPath(key);
        PreferenceSet category = getProfileForKey(key);
        return category.getValue(valueKeyPath);
    }

    /**
     * The value path uses the escaped absolute path, while profileKeyPath uses the unescaped one
     * to look up the key's resource.
     */
    private KeyPath valueKeyPath(String key)
    {
        return new KeyPath(ProfilePreferencesUtilities.escape(absolutePath()), key);
    }

    private KeyPath timestampKeyPath(String key)
    {
        return ProfilePreferencesUtilities.buildEscapedTimestampKeyPath(absolutePath(), key);
    }

    private String getTimestampMediatorPath()
    {
        return ProfilePreferencesUtilities.getTimestampMediatorNodePath(absolutePath());
    }

    private Preferences timestampNode()
    {
        return localNodeForPath().node("#timestamps");
    }

    public void removeNodeSpi() throws BackingStoreException
    {
        // Removes only the local tree's node; this call does not change remotePrefs or the
        // PreferenceSets.
        localNodeForPath().removeNode();
    }

    public void removeSpi(String key)
    {
        // A removal is a put of null, so it is timestamped and applied to both sides like any
        // other write.
        putSpi(key, null);
    }

    private KeyPath profileKeyPath(String key)
    {
        return new KeyPath(absolutePath(), key);        
    }


    public void sync() throws BackingStoreException
    {
            // A sync from any node climbs to the root, so the whole tree is synced. The root syncs
            // the local tree and then lets AbstractPreferences run syncSpi on its nodes.
            if (parent() != null)
            {
                parent().sync();
            }
            else
            {
                localNodeForPath().sync();
                super.sync();
            }
    }

    public void syncSpi() throws BackingStoreException
    {
        // Called by AbstractPreferences during sync for each node it covers; reconciles every key
        // known on either side of this node.
        syncAllKeys();        
    }
    
    public void syncRecursively() throws BackingStoreException
    {
        // Unlike sync(), this starts at this node and walks the child names from both sides,
        // creating child nodes through node() as needed.
        localNodeForPath().sync();
        syncChildren();
    }
    
    private void syncChildren() throws BackingStoreException
    {
        String[] children;
        // The removal check, the key sync and the child listing run under this node's lock. The
        // recursion below runs after the lock is released, so this node's lock is not held while
        // its children are synced.
        synchronized (lock)
        {
            if (isRemoved())
            {
                throw new IllegalStateException("Node has been removed");
            }
            syncAllKeys();
            children = mergedChildNames();
        }
        for (int i = 0; i < children.length; i++)
        {
            ((ProfilePreferences)node(children[i])).syncChildren();
        }
    }

    private void syncAllKeys() throws BackingStoreException
    {
        for (Iterator i  = collectAllKeys().iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            syncKey(key);
        }
    }

    private Set collectAllKeys() throws BackingStoreException
    {
        Set allKeys = new HashSet();
        // Keys come from the local timestamps, the local values and the timestamp paths of every
        // PreferenceSet, so a key that exists only as a timestamp, as after a removal, is still
        // synced.
        allKeys.addAll(Arrays.asList(timestampNode().keys()));
        allKeys.addAll(Arrays.asList(localNodeForPath().keys()));
        List categorizedEntries = profileContext.listEntries();
        for (Iterator i = categorizedEntries.iterator(); i.hasNext();)
        {
            PreferenceSet root = (PreferenceSet)i.next();
            allKeys.addAll(CollectionUtilities.collectIgnoreNull(Arrays.asList(root.getSubPaths(getTimestampMediatorPath())), KeyPathParserUtils.EXTRACT_KEY));
        }
        return allKeys;
    }

    public void replaceCategory(Category category, PreferenceSet remoteCategory) throws BackingStoreException
    {
        // Syncs both sides first, so keys outside the category are reconciled before this
        // category's keys are overwritten.
        syncRecursively();
        replaceCategoryRecursive(category, remoteCategory);
    }

    private void replaceCategoryRecursive(Category category, PreferenceSet remoteCategory) throws BackingStoreException
    {
        String[] children;
        synchronized (lock)
        {
            if (isRemoved())
            {
                throw new IllegalStateException("Node has been removed");
            }
            copyCategoryKeys(category, remoteCategory);
            Set allChildren = new HashSet();
            allChildren.addAll(collectPathsFrom(remoteCategory));
            // Children found either in the remote set or locally are visited, so a node present on
            // only one side is still processed.
            allChildren.addAll(Arrays.asList(localNodeForPath().childrenNames())); 
            children =  ProfilePreferencesUtilities.filterNodeNamesForTimestampsAndEscaping(allChildren);
        }
        for (int i = 0; i < children.length; i++)
        {
            ((ProfilePreferences)node(children[i])).replaceCategoryRecursive(category, remoteCategory);
        }
    }

    private void copyCategoryKeys(Category category, PreferenceSet remoteCategory) throws BackingStoreException
    {
        // Local keys of the category are cleared first, value and stamp together, so a key absent
        // from the remote set ends up absent locally.
        String[] localKeys = localNodeForPath().keys();
        for(int i = 0; i < localKeys.length; i++)
        {
            String key = localKeys[i];
            KeyPath profileKeyPath = profileKeyPath(key);
            KeyPathResource keyPathResource = profileContext.getPreference(profileKeyPath);
            Category keysCategory = keyPathResource.getCategory();
            if (keysCategory.equals(category))
            {
               timestampNode().remove(key);
               localNodeForPath().remove(key);
            }
        }
        // Only keys of the category that have a remote timestamp are copied. A null remote value
        // makes writeLocal leave the key removed while keeping the remote stamp.
        List remoteKeys = CollectionUtilities.collectIgnoreNull(Arrays.asList(remoteCategory.getSubPaths(getTimestampMediatorPath())), KeyPathParserUtils.EXTRACT_KEY);
        for (Iterator i = remoteKeys.iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            KeyPathResource keyPathResource = profileContext.getPreference(profileKeyPath(key));
            Category keysCategory = keyPathResource.getCategory();
            if (!keysCategory.equals(category))
            {
                continue;
            }
            KeyPath timestampKeyPath = timestampKeyPath(key);
            KeyPath valueKeyPath = valueKeyPath(key);
            String value = remoteCategory.getValue(valueKeyPath);
            String timestamp = remoteCategory.getValue(timestampKeyPath);
            // A key with no remote timestamp is skipped, and if it was cleared above it stays
            // missing locally.
            if (timestamp == null)
            {
                Log.warning("In replaceAllKeys, could not copy a key because its timestamp was null: " + profileKeyPath(key));
                continue;
            }
            writeLocal(key, timestamp, value);
        }
    }

    /**
     * remove() goes through removeSpi, so each removal is a timestamped null written to both
     * sides. The child nodes lose their keys of the category too.
     */
    public void removeCategory(Category category) throws BackingStoreException
    {
        synchronized (lock)
        {
            // keys() merges local and remote keys, so keys that exist only in remotePrefs are
            // removed too.
            String[] keys = keys();
            for (int i = 0; i < keys.length; i++)
            {
                String key = keys[i];
                KeyPath profileKeyPath = profileKeyPath(key);
                KeyPathResource keyPathResource = profileContext.getPreference(profileKeyPath);
                Category keysCategory = keyPathResource.getCategory();
                if (keysCategory.equals(category))
                {
                    remove(key);
                }
            }
        }
        // Children are walked after the lock is released, and each removes the category from its
        // own keys.
        String[] children = childrenNames();
        for (int i = 0; i < children.length; i++)
        {
            ((ProfilePreferences)node(children[i])).removeCategory(category);
        }
    }

    /**
     * The key's resource supplies its category and node name, which select the PreferenceSet used
     * for remote reads and writes and as the reconcile lock.
     */
    private PreferenceSet getProfileForKey(String key)
    {
        KeyPath profileKeyPath = profileKeyPath(key);
        KeyPathResource keyPathResource = profileContext.getPreference(profileKeyPath);
        return profileContext.getPreferenceSet(keyPathResource.getCategory(), keyPathResource.getNodeName());
    }

    public void addNodeChangeListener(NodeChangeListener ncl)
    {
        throw new UnsupportedOperationException("ProfilePreferences do not support node change listeners");
    }

    public void addPreferenceChangeListener(final PreferenceChangeListener pcl)
    {
        // The wrapper holds pcl weakly and is registered on both trees, so changes from either
        // tree reach it. Adding the same listener twice replaces its map entry, and then only the
        // newer wrapper can be found by removePreferenceChangeListener.
        WeakPreferenceChangeListener listener = new WeakPreferenceChangeListener(pcl, null);
        listenerWrappers.put(pcl, listener);
        localNodeForPath().addPreferenceChangeListener(listener);
        remoteNodeForPath().addPreferenceChangeListener(listener);
    }

    public void removeNodeChangeListener(NodeChangeListener ncl)
    {
        throw new UnsupportedOperationException("ProfilePreferences do not support node change listeners");
    }

    public void removePreferenceChangeListener(PreferenceChangeListener pcl)
    {
        // Does nothing for a listener that was never added or was already removed.
        WeakPreferenceChangeListener listener = (WeakPreferenceChangeListener)listenerWrappers.remove(pcl);
        if (listener != null)
        {
            localNodeForPath().removePreferenceChangeListener(listener);
            remoteNodeForPath().removePreferenceChangeListener(listener);
        }
    }


    /* --------------------------------------------------------------------------------
     *  Static accessors used by ProfileSyncCallbacks.
      --------------------------------------------------------------------------------- */
    public static Set getAllKeys(ProfilePreferences profile) throws BackingStoreException {
        return profile.collectAllKeys();
    }

    public static PreferenceStore getProfileContext(ProfilePreferences profile) {
        return profile.profileContext;
    }

    public static String getLocalTimestampOf(ProfilePreferences profile, String key) {
        return profile.getLocalTimestamp(key);
    }

    public static String getRemoteTimestampOf(ProfilePreferences profile, String key) {
        return profile.getRemoteTimestamp(key);
    }

    public static String getLocalValueOf(ProfilePreferences profile, String key) {
        return profile.getLocalValue(key);
    }

    public static String getRemoteDataOf(ProfilePreferences profile, String key) {
        return profile.getRemoteData(key);
    }

    public static void writeLocalOf(ProfilePreferences profile, String key, String timestamp, String value) {
        profile.writeLocal(key, timestamp, value);
    }

    public static void writeRemoteOf(ProfilePreferences profile, String key, String timestamp, String value) {
        profile.writeRemote(key, timestamp, value);
    }
}
