package MelvaVo;

import Security.Encrypter;

import StringUtilities.StringJoin;

import com.google.common.collect.Lists;
import com.syrobex.lib.controlfile.PacsConfiguration;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public class PreferencesStore implements PreferencesAccess {
    /**
     * Child node name; whether this node exists alone decides if getAutomaticLoginRecord returns a
     * record.
     */
    private static String automaticLoginNode = "Automatic Login Root";
    public Preferences preferences;
    private Preferences bookmarksNode;
    /**
     * Guarded by the store's lock; notifyListeners copies it under that lock before calling out.
     */
    private List listeners = Lists.newArrayList();

    public PreferencesStore(
        final Preferences preferences) {
        this.preferences = preferences;
        // Cached bookmark node; saveBookmarks replaces it after removing the old one.
        bookmarksNode = this.preferences.node("Bookmarks");
    }

    public synchronized String getLastBrandingType() {
        // Each of these getters returns an empty string when the key was never written.
        return preferences.get("Last Server Branding Type", "");
    }

    public synchronized String getLastUsername() {
        return preferences.get("Last Username", "");
    }

    public synchronized String getLastLanguage() {
        return preferences.get("Last Language", "");
    }

    public synchronized ServerCredentials getAutomaticLoginRecord() {
        try {
            // The check comes first because Preferences.node creates a missing node; a
            // backing-store failure is logged and treated as no record.
            if (!preferences.nodeExists(automaticLoginNode)) {
                return null;
            }
        }
        catch (final BackingStoreException e) {
            Log.exception("Could not detect if we have an AutomaticLoginRecord!", e);
            return null;
        }
        final Preferences node = preferences.node(automaticLoginNode);
        return ServerCredentials.load(node);
    }

    public synchronized void clearAutomaticLogin() {
        try {
            // node() creates the child if it is missing, so clearing works whether or not a record
            // was ever saved.
            ServerCredentials.clear(preferences
                .node(automaticLoginNode));
        }
        catch (final BackingStoreException e) {
            Log.exception("Cannot remove automatic login," + "error with registry.", e);
        }
    }

    public synchronized List loadBookmarks() {
        final List records = new ArrayList();
        // Bookmarks are stored in consecutively numbered child nodes
        int idx = 0;
        // Loading stops at the first missing index, so a gap hides every later bookmark; e.g.
        // nodes 0, 1 and 3 yield only two bookmarks.
        while (true) {
            final String nodeName = String.valueOf(idx);
            try {
                if (!bookmarksNode.nodeExists(nodeName)) {
                    return records;
                }
            }
            catch (final BackingStoreException e) {
                Log
                    .exception("Unable to check the existence of preference" +
                        " node for bookmark " + idx + ". Not loading other" +
                        " bookmarks.", e);
                // On a backing-store failure, the bookmarks read so far are returned rather than
                // none.
                return records;
            }
            try {
                final BookmarkNode bookmarkNode =
                    getBookmark(idx);
                // A malformed URL skips only that bookmark; idx still advances, so later ones are
                // loaded.
                records.add(bookmarkNode.read());
            }
            catch (final MalformedURLException e) {
                Log.exception("Bookmark " + idx +
                    " has an invalid URL, skipping it...", e);
            }
            idx++;
        }
    }

    public synchronized void saveBookmarks(final List theBookmarks,
        final boolean notifyListeners) {
        try {
            // Removing the whole subtree drops stale higher-numbered children; e.g. shrinking from
            // five bookmarks to three would otherwise leave nodes 3 and 4 for loadBookmarks to
            // read back.
            bookmarksNode.removeNode();
            // A removed Preferences node can no longer be used, so the field must point at the
            // freshly created empty child before writing.
            bookmarksNode = preferences.node("Bookmarks");
            for (int i = 0; i < theBookmarks.size(); i++) {
                // Every element must be a ServerLocation; any other type throws
                // ClassCastException, which this method does not catch.
                final ServerLocation bm = (ServerLocation)theBookmarks
                    .get(i);
                final BookmarkNode bookmarkNode =
                    getBookmark(i);
                bookmarkNode.write(bm);
            }
            // Flushes the rewritten subtree to the backing store.
            bookmarksNode.sync();
        }
        catch (final BackingStoreException e) {
            Log.exception("Error on saving bookmarks.", e);
        }
        if (!notifyListeners) {
            return;
        }
        // Listeners receive what was actually stored, reread rather than the argument, so
        // bookmarks skipped for bad URLs are absent.
        final List snapshot = Collections.unmodifiableList(loadBookmarks());
        // Runs the notification later on the Swing event thread, after this synchronized method
        // has returned and released the lock.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                notifyListenersFor(PreferencesStore.this, snapshot);
            }
        });
    }

    private synchronized BookmarkNode getBookmark(final int i) {
        // node() creates the numbered child when absent, so the same helper serves both reading
        // and writing.
        final Preferences node = bookmarksNode.node(Integer.toString(i));
        return new BookmarkNode(node);
    }

    public synchronized void setLastLanguage(final String lang) {
        preferences.put("Last Language", lang);
    }

    public synchronized void setLastUsername(final String username) {
        preferences.put("Last Username", username);
    }

    public synchronized void setLastBrandingType(
        final PacsConfiguration.BrandingType brandingType) {
        Log.trace("Saving the last server branding type value '" +
            brandingType.getValue() + "'");
        preferences.put("Last Server Branding Type", brandingType
            .getValue());
    }

    public synchronized void saveLastLogin(final String username,
        final ServerLocation location,
        final PacsConfiguration.BrandingType brandingType) {
        // Updates the username and branding type, then adds or updates the location as a bookmark,
        // which notifies listeners.
        setLastUsername(username);
        setLastBrandingType(brandingType);
        addBookmark(location);
    }

    public synchronized void addBookmark(final ServerLocation location) {
        final List bookmarks = loadBookmarks();
        // Matching uses equals; an existing equal bookmark is replaced in its position, and a new
        // one is appended; e.g. [A, B] plus B' equal to B gives [A, B'], while C gives [A, B, C].
        final int index = bookmarks.indexOf(location);
        if (index >= 0) {
            bookmarks.set(index, location);
        }
        else {
            bookmarks.add(location);
        }
        saveBookmarks(bookmarks, true);
    }

    /**
     * The location becomes the first bookmark, the one the login window and a start without a
     * server URL select.
     */
    public synchronized void setDefaultServer(final ServerLocation location) {
        final List bookmarks = loadBookmarks();
        // Removes the first equal entry before inserting at index 0, so a location already listed
        // once ends up only at the front.
        bookmarks.remove(location);
        bookmarks.add(0, location);
        saveBookmarks(bookmarks, true);
    }

    public synchronized void setDefaultAlias(final String alias) {
        preferences.put("Default Alias", alias);
    }

    /**
     * Forgets the user as the last one who logged in.
     */
    public synchronized void removeUser(final String username) {
        // Clears the key only when the stored name matches exactly; other users leave it
        // untouched.
        if (getLastUsername().equals(username)) {
            preferences.remove("Last Username");
        }
    }

    public synchronized boolean saveProgramArguments(
        final LaunchSettings loginConfig) {
        try {
            // Arguments are joined with newlines before encryption; Preferences.put rejects values
            // longer than its maximum length with IllegalArgumentException.
            return putEncrypted(preferences,
                "Last Program Arguments", StringJoin.arrayJoin(loginConfig
                    .getArgs(), "\n"));
        }
        catch (final IllegalArgumentException e) {
            Log
                .warning("Cannot save command-line arguments (encrypted " +
                    "value exceeds maximum allowed length of 8192). Will save an " +
                    "empty string.");
            // On an oversize value, an encrypted empty string is stored instead, so an older,
            // longer value is not kept.
            return putEncrypted(preferences,
                "Last Program Arguments", "");
        }
    }

    public synchronized String getProgramArguments() {
        return getDecrypted(preferences, "Last Program Arguments");
    }

    /**
     * Returns false and writes nothing when encryption fails; an IllegalArgumentException from put
     * propagates to the caller. Being static synchronized, it locks the class, not a store
     * instance.
     */
    public static synchronized boolean putEncrypted(
        final Preferences preferences, final String key, final String clearValue)
        throws IllegalArgumentException {
        String encryptedValue = null;
        try {
            encryptedValue = Encrypter.getDesEncrypter(PreferencesAccess.ENCRYPTION_KEY)
                .encrypt(clearValue);
        }
        catch (final Exception e) {
            Log
                .exception("Unable to do encryption, we will not save it to user preferences " +
                    key, e);
            return false;
        }
        preferences.put(key, encryptedValue);
        return true;
    }

    /**
     * Any exception from reading or decrypting is logged and yields null.
     */
    public static synchronized String getDecrypted(
        final Preferences preferences, final String key) {
        try {
            final String encryptedValue = preferences.get(key, null);
            return Encrypter.getDesEncrypter(PreferencesAccess.ENCRYPTION_KEY)
                .decrypt(encryptedValue);
        }
        catch (final Exception e) {
            Log
                .exception("Unable to do decryption from user preferences entry " +
                    key, e);
            return null;
        }
    }

    public synchronized String getPreference(final String key,
        final String def) {
        return preferences.get(key, def);
    }

    public synchronized void addListener(final ListHandler listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(final ListHandler listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final List theBookmarks) {
        final List copy;
        synchronized (this) {
            // Copying under the lock lets handlers run outside it and add or remove listeners
            // during notification without disturbing this iteration.
            copy = new ArrayList(listeners);
        }
        for (final Iterator i = copy.iterator(); i.hasNext();) {
            ((ListHandler)i.next()).handleList(theBookmarks);
        }
    }

    public synchronized boolean isOfflineEnabled() {
        // Defaults to false when the key has never been set.
        return preferences.getBoolean("Enable IntelePACS Offline", false);
    }

    public synchronized void setOfflineEnabled(final boolean enabled) {
        preferences.putBoolean("Enable IntelePACS Offline", enabled);
    }

    /**
     * Static bridge through which the anonymous Runnable in saveBookmarks reaches the private
     * notifyListeners.
     */
    public static void notifyListenersFor(PreferencesStore store, List bookmarks) {
        store.notifyListeners(bookmarks);
    }
}
