/*
 * Static helpers over java.util.prefs for the clinical viewer: per-user nodes under a fixed Users
 * path, profile names per category, saving and restoring window bounds, copying maps or roaming
 * templates into preference trees, and reloading open sessions when a user is removed. Most node
 * helpers build their paths with getUserPath and open them through Preferences.userRoot(), which
 * creates missing nodes on access. Template sync walks the cached node tree recursively and
 * compares each key's category, looked up in a PreferenceStore, with the template's category.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.KeyPathParser;
import com.syrobex.lib.preferences.KeyPathParserUtils;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.roamingprofiles.melvavo.MelvaVoTemplateConstants;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPreferenceUtilities {
    /**
     * Set once by the static initializer. getCategories wraps it in an unmodifiable list, so
     * callers cannot change it.
     */
    private static Category[] categories;
    private static final String KEY_LOCATION_X = "LocationX";
    private static final String KEY_LOCATION_Y = "LocationY";
    private static final String KEY_SIZE_X = "SizeX";
    private static final String KEY_SIZE_Y = "SizeY";
    private static final String KEY_MAXIMIZED = "Maximized";
    public static final String DEFAULT_USER_NAME = "/Site User Default";
    public static final String USERS_NODE_PATH = "Syrobex Medical Systems/Clinical Viewer/Users";
    
    /**
     * Makes the cached node tree at path match the template for one category. Keys of that
     * category are removed and then rewritten from the template, while keys of other categories
     * stay. It recurses into every child the parser knows or the cache already holds.
     */
    public static void syncTemplateToPreferences(final RoamingTemplate roamingTemplate, final KeyPathParser keyPathParser, final PreferenceStore preferenceStore, final Preferences preferences, final String path) throws BackingStoreException {
        final Category category = roamingTemplate.getRoamingTemplateIdentifier().getCategory();
        // Drop cached keys of this template's category and keys that have no metadata at all
        final String[] keys = preferences.keys();
        for (int i = 0; i < keys.length; ++i) {
            final String key = keys[i];
            final KeyPathResource preference = preferenceStore.getPreference(new KeyPath(path, key));
            if (preference.getCategory().equals(CategoryKeys.MISSING_METADATA_CATEGORY)) {
                Log.warning("Key without PreferencesMetadata detected in the template cache. Deleting it: " + path + key);
                preferences.remove(key);
            }
            else if (preference.getCategory().equals(category)) {
                preferences.remove(key);
            }
        }
        // Only keys the parser declares for this path are written, and of those only keys whose
        // category matches the template's. Cached keys of other categories stay as they were.
        final List<String> collect = (List<String>)CollectionUtilities.collect(Arrays.asList(keyPathParser.keyPaths(path)), KeyPathParserUtils.EXTRACT_KEY);
        for (String key : collect) {
            final KeyPath keyPath = new KeyPath(path, key);
            if (!preferenceStore.getPreference(keyPath).getCategory().equals(category)) {
                continue;
            }
            final String value = roamingTemplate.get(keyPath.getKeyPath());
            if (value == null) {
                Log.warning("Template \"" + roamingTemplate.getRoamingTemplateIdentifier() + "\" contains a null value for key \"" + keyPath + ". This should never happen.");
            }
            preferences.put(key, value);
        }
        // Children are the union of the nodes the parser declares and the nodes already in the
        // cache. A cached child that is no longer declared is still visited and cleared of this
        // category's keys, and the set keeps any child from being synced twice.
        final HashSet<String> set = new HashSet<String>();
        set.addAll((Collection<? extends String>)CollectionUtilities.collect(Arrays.asList(keyPathParser.nodePaths(path)), KeyPathParserUtils.EXTRACT_NODE));
        set.addAll(Arrays.asList(preferences.childrenNames()));
        final Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            final String childName = iterator.next();
            final String appendNameToPath = KeyPathParserUtils.appendNameToPath(path, childName);
            syncTemplateToPreferences(roamingTemplate, keyPathParser, preferenceStore, preferences.node(childName), appendNameToPath);
        }
    }
    
    /**
     * Runs the runnable on the AWT event thread and blocks until it finishes. An interrupt while
     * waiting is ignored and the method simply returns; an exception thrown by the runnable is
     * logged rather than rethrown.
     */
    public static void runOnEventThread(final Runnable runnable) {
        try {
            EventQueueUtilities.invokeAndWaitFromAnyThread(runnable);
        }
        catch (InterruptedException ex) {
        }
        catch (InvocationTargetException ex) {
            Log.exception("Unexpected exception while running a runnable.", ex);
        }
    }
    
    /**
     * Empties the node without removing it: its own keys are cleared, then each child subtree is
     * removed. The node itself stays usable afterwards, which loadPreferencesFromMap relies on.
     */
    public static void clearPreferences(final Preferences preferences) throws BackingStoreException {
        preferences.clear();
        final String[] childrenNames = preferences.childrenNames();
        for (int i = 0; i < childrenNames.length; ++i) {
            preferences.node(childrenNames[i]).removeNode();
        }
    }
    
    /**
     * Reads the profile name stored for the category under the user's Profiles node, or null when
     * none was set. Opening the nodes creates them if they are missing.
     */
    public static String getProfileName(final String s, final Category category) {
        return getUserNode(s).node("Profiles").get(category.getName(), null);
    }
    
    public static void setProfileName(final String s, final Category category, final String profileName) {
        getUserNode(s).node("Profiles").put(category.getName(), profileName);
    }
    
    /**
     * With no profile name, the loader picks the profile from the application context, category
     * and user name; otherwise it loads the named profile. A ServiceException is logged and yields
     * null, so callers must handle a null pair.
     */
    public static ProfileTemplatePair getProfileTemplate(final RoamingProfileBackingStore roamingProfileBackingStore, final ProfileIdentifier profileIdentifier, final RoamingTemplateResolver roamingTemplateResolver) {
        try {
            if (profileIdentifier.getProfileName() == null) {
                return ProfileTemplateLoader.getProfileTemplate(roamingProfileBackingStore, profileIdentifier.getApplicationContext(), profileIdentifier.getCategory(), profileIdentifier.getUserName(), roamingTemplateResolver);
            }
            return ProfileTemplateLoader.getProfileTemplate(roamingProfileBackingStore, profileIdentifier, roamingTemplateResolver);
        }
        catch (ServiceException ex) {
            Log.exception("Could not retrieve mediator.", ex);
            return null;
        }
    }
    
    public static List getCategories() {
        return Collections.unmodifiableList(Arrays.asList(UserPreferenceUtilities.categories));
    }
    
    /**
     * Replaces the node's whole contents with the map. Each key is parsed as a KeyPath, its node
     * path is resolved below this node's absolute path with nodes created as needed, and its value
     * is stored under the key part. Keys and values must be Strings, or the casts fail.
     */
    public static void loadPreferencesFromMap(final Preferences preferences, final Map map) throws BackingStoreException {
        clearPreferences(preferences);
        for (final Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
            final KeyPath keyPath = new KeyPath((String)entry.getKey());
            preferences.node(preferences.absolutePath() + keyPath.getNodePath()).put(keyPath.getKey(), (String)entry.getValue());
        }
    }
    
    public static Preferences getUserTemplateNode(final String s) {
        return Preferences.userRoot().node("Syrobex Medical Systems/Clinical Viewer/User Templates/" + s);
    }
    
    public static Preferences getUserNode(final String s) {
        return Preferences.userRoot().node(getUserPath(s));
    }
    
    /**
     * Lists the child nodes of the Users node but leaves out the site default user. substring(1)
     * strips the leading slash of DEFAULT_USER_NAME so it matches the child name "Site User
     * Default". Opening the Users node creates it when it is absent, which gives an empty list.
     */
    public static List getUserNames() throws BackingStoreException {
        final Preferences node = Preferences.userRoot().node("Syrobex Medical Systems/Clinical Viewer/Users");
        List<String> emptyList;
        final String[] childrenNames = (node != null) ? node.childrenNames() : null;
        if (childrenNames != null) {
            final ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < childrenNames.length; ++i) {
                if (!"/Site User Default".substring(1).equals(childrenNames[i])) {
                    list.add(childrenNames[i]);
                }
            }
            emptyList = list;
        }
        else {
            emptyList = Collections.emptyList();
        }
        return emptyList;
    }
    
    /**
     * When a key is missing, size defaults to the window's preferred size and position defaults to
     * (10, 10). The bounds are applied before the frame is maximized.
     */
    public static void restoreWindowBounds(final Window window, final PreferenceNodeInterface preferenceNodeInterface) {
        final Rectangle bounds = new Rectangle();
        final Dimension preferredSize = window.getPreferredSize();
        bounds.width = preferenceNodeInterface.getInt("SizeX", preferredSize.width);
        bounds.height = preferenceNodeInterface.getInt("SizeY", preferredSize.height);
        bounds.x = preferenceNodeInterface.getInt("LocationX", 10);
        bounds.y = preferenceNodeInterface.getInt("LocationY", 10);
        window.setBounds(bounds);
        // 6 is Frame.MAXIMIZED_BOTH, so a frame saved as maximized reopens maximized in both
        // directions; other windows ignore the flag.
        if (window instanceof Frame && preferenceNodeInterface.getBoolean("Maximized", false)) {
            ((Frame)window).setExtendedState(6);
        }
    }
    
    /**
     * Writes the keys that restoreWindowBounds reads. The mask 0x6 covers MAXIMIZED_HORIZ and
     * MAXIMIZED_VERT, so a frame maximized in only one direction is still saved as maximized. Size
     * and location are saved as they currently are in either case.
     */
    public static void saveWindowBounds(final Window window, final PreferenceNodeInterface preferenceNodeInterface) {
        preferenceNodeInterface.putInt("SizeX", window.getWidth());
        preferenceNodeInterface.putInt("SizeY", window.getHeight());
        preferenceNodeInterface.putInt("LocationX", window.getLocation().x);
        preferenceNodeInterface.putInt("LocationY", window.getLocation().y);
        if (window instanceof Frame) {
            preferenceNodeInterface.putBoolean("Maximized", (((Frame)window).getExtendedState() & 0x6) != 0x0);
        }
    }
    
    /**
     * The path has no leading slash, so it resolves relative to the node it is opened from; for
     * example, "bob" gives "Syrobex Medical Systems/Clinical Viewer/Users/bob".
     */
    public static String getUserPath(final String s) {
        return "Syrobex Medical Systems/Clinical Viewer/Users/" + s;
    }
    
    /**
     * subPath is appended as is and must start with "/". For example, ("bob", "/Profiles") checks
     * ".../Users/bob/Profiles".
     */
    public static boolean userPathExists(final String s, final String subPath) throws BackingStoreException {
        return Preferences.userRoot().nodeExists(getUserPath(s) + subPath);
    }
    
    /**
     * The tree is reloaded before applying, so the applied values are the freshly loaded ones; the
     * protocol libraries are read again on their next use.
     */
    public static void reloadSession(final ProtocolRepository protocolRepository) {
        protocolRepository.clearDataHosts();
        final CancellableContainer dialog = protocolRepository.getPreferencesDialog();
        dialog.reloadTree();
        dialog.applyChanges(true);
    }
    
    /**
     * The returned callback takes a user name and reloads every open session whose username equals
     * it exactly.
     */
    public static StringCallback createUserRemovalListener() {
        return new StringCallback() {
            @Override
            public void accept(final String s) {
                final Iterator iterator = WorkflowService.getInstance().getSessions().iterator();
                while (iterator.hasNext()) {
                    final ProtocolRepository protocolRepository = (ProtocolRepository)iterator.next();
                    if (s.equals(protocolRepository.getUsername())) {
                        reloadSession(protocolRepository);
                    }
                }
            }
        };
    }
    
    static {
        // User, group and global categories, in the order getCategories returns them.
        UserPreferenceUtilities.categories = new Category[] { CategoryKeys.USER_CATEGORY, CategoryKeys.GROUP_CATEGORY, MelvaVoTemplateConstants.GLOBAL_CATEGORY };
    }
}
