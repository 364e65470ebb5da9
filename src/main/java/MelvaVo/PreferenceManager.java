package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.KeyPathParser;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The preferences of a user logged in to a server that keeps roaming profiles: ProfilePreferences
 * over the user's preferences on this machine, the local copy of the active profiles' templates
 * and the active profile of each category (a ProfileUpdater, saved on the profile service). The
 * changes of an atomic commit share one timestamp.
 */
public class PreferenceManager implements AtomicCommitter {

    /** The categories of the user's profiles, as Manage Profiles shows them. */
    private static final Category[] PROFILE_CATEGORIES = { CategoryKeys.GENERAL, CategoryKeys.LAYOUT };

    static {
        // The category of a preference: the record of the active profiles and the worklists'
        // local nodes stay on this machine, the modalities' layout protocols go with the layout
        // profile (their order merged by LayoutOrderPreferenceSync), and so do their sequence
        // protocols (DisplayHostImpl), every other preference with the general profile.
        KeyPathResource.register("/Profiles", new KeyPathResource(CategoryKeys.UNSYNCHRONIZED, null, CategoryKeys.APPLICATION));
        KeyPathResource.register("/" + WorklistPreferenceUtils.PREFERENCES_LOCAL_GUI_REGEX,
            new KeyPathResource(CategoryKeys.UNSYNCHRONIZED, null, CategoryKeys.APPLICATION));
        KeyPathResource.register("/Modality/[^/]+/Layout Protocols",
            new KeyPathResource(CategoryKeys.LAYOUT, new LayoutOrderPreferenceSync(), CategoryKeys.APPLICATION));
        KeyPathResource.register("/Sequence Protocols/.*", new KeyPathResource(CategoryKeys.LAYOUT, null, CategoryKeys.APPLICATION));
        // Registered after the narrower patterns above, all of which this pattern also matches.
        KeyPathResource.register(".*", new KeyPathResource(CategoryKeys.GENERAL, null, CategoryKeys.APPLICATION));
    }

    private final RoamingProfileBackingStore store;
    private final String userName;
    /**
     * Empty until loadProfiles puts a profile in for each category.
     */
    private final CategoryRegistry profiles = new CategoryRegistry();
    private final RefCountedTimestamp clock = new RefCountedTimestamp();
    private final ViewerDataProvider dataProvider;
    private final Preferences templates;
    private final ProfilePreferences root;
    private final PreferenceNodeManager nodeRoot;
    /** The template of each category's active profile (null: none). */
    private final Map templateIdentifiers = new HashMap();

    public PreferenceManager(RoamingProfileBackingStore store, String userName) {
        this.store = store;
        this.userName = userName;
        // The data provider is handed the same registry and clock objects, so profiles put later
        // and commit timestamps reach it.
        dataProvider = new ViewerDataProvider(userName, profiles, clock);
        templates = UserPreferenceUtilities.getUserTemplateNode(userName);
        root = new ProfilePreferences(dataProvider, UserPreferenceUtilities.getUserNode(userName), templates);
        nodeRoot = new PreferenceNodeManager(root, this);
    }

    /**
     * Loads the active profile of each category: the one last activated on this machine, else the
     * one of the site's default template. Its values and this machine's are reconciled key by key,
     * the newer one kept.
     */
    public void loadProfiles() throws ServiceException, BackingStoreException {
        // The categories are loaded in array order: general first, then layout.
        for (int i = 0; i < PROFILE_CATEGORIES.length; i++) {
            Category category = PROFILE_CATEGORIES[i];
            // With no profile name stored on this machine (a first login), loadProfile falls back
            // to the default template's profile.
            ProfileTemplatePair pair = loadProfile(new ProfileIdentifier(UserPreferenceUtilities.getProfileName(userName, category),
                userName, category, CategoryKeys.APPLICATION));
            profiles.put(category, new ProfileUpdater(store, pair.getUserProfile()));
            replaceTemplate(category, pair.getAssociatedTemplate());
            // Stores the name of the profile actually loaded, so the next start asks for the same
            // profile.
            UserPreferenceUtilities.setProfileName(userName, category, pair.getUserProfile().getProfileIdentifier().getProfileName());
        }
        // Runs once, after every category's profile and template are in place.
        root.syncRecursively();
    }

    /**
     * Makes the profile the active one of its category: the category's values are saved to the
     * profile active until now, then replaced by the profile's, over its template.
     */
    public void activateProfile(ProfileIdentifier identifier) throws ServiceException, BackingStoreException {
        Category category = identifier.getCategory();
        // Loaded before anything is replaced, so a ServiceException leaves the current profile
        // active.
        ProfileTemplatePair pair = loadProfile(identifier);
        ProfileUpdater profile = new ProfileUpdater(store, pair.getUserProfile());
        root.replaceCategory(category, profile);
        // Read before put overwrites the entry, so the outgoing profile can still be flushed
        // below. It is null for a category with no profile yet.
        ProfileUpdater previous = profiles.get(category);
        profiles.put(category, profile);
        replaceTemplate(category, pair.getAssociatedTemplate());
        UserPreferenceUtilities.setProfileName(userName, category, identifier.getProfileName());
        // The root is flushed first, then the previous profile.
        root.flush();
        if (previous != null) {
            previous.flush();
        }
    }

    /** Without a name, the profile of the template that the site marks as its default. */
    private ProfileTemplatePair loadProfile(ProfileIdentifier identifier) throws ServiceException {
        // A null name means the profile of the site's default template for the identifier's
        // category.
        if (identifier.getProfileName() == null) {
            return ProfileTemplateLoader.getProfileTemplate(store, CategoryKeys.APPLICATION, identifier.getCategory(), userName,
                ProfileTemplateLoader.NO_MATCH_MATCHER);
        }
        return ProfileTemplateLoader.getProfileTemplate(store, identifier, ProfileTemplateLoader.NO_MATCH_MATCHER);
    }

    /** The local copy of the category's template takes the template's values (none without one). */
    private void replaceTemplate(Category category, RoamingTemplate template) throws BackingStoreException {
        // Without a template, an empty one with a null template name stands in, so the local copy
        // is cleared rather than left stale.
        RoamingTemplate values = template != null ? template
            : new RoamingTemplate(new RoamingTemplateIdentifier(null, category, CategoryKeys.APPLICATION));
        UserPreferenceUtilities.syncTemplateToPreferences(values, new KeyPathParser(values.keySet()), dataProvider, templates, "/");
        // Flushed before the identifier is recorded, so a BackingStoreException leaves the
        // previous identifier in place.
        templates.flush();
        templateIdentifiers.put(category, template == null ? null : template.getRoamingTemplateIdentifier());
    }

    public void replaceTemplate(RoamingTemplate template) throws BackingStoreException {
        // The category comes from the template's own identifier, so the template must not be null
        // here.
        replaceTemplate(template.getRoamingTemplateIdentifier().getCategory(), template);
    }

    /** While off (the session is locked: it has no server session), a profile's flush saves nothing. */
    public void setPersistent(boolean persistent) {
        for (ProfileUpdater profile : profiles.getAll()) {
            profile.setPersistent(persistent);
        }
    }

    public PreferenceNodeManager getPreferenceNodeRoot() {
        return nodeRoot;
    }

    public RoamingProfileBackingStore getRoamingProfileBackingStore() {
        return store;
    }

    public RoamingTemplateIdentifier getRoamingTemplateIdentifier(Category category) {
        // The map is raw; its values are RoamingTemplateIdentifier or null, and it returns null
        // too for a category never loaded.
        return (RoamingTemplateIdentifier) templateIdentifiers.get(category);
    }

    /** Whether the user's own value (not the template's) is kept for the key. */
    public boolean isKeyValueLocal(KeyPath keyPath) {
        return ((ProfilePreferences) root.node(keyPath.getNodePath())).hasLocalValue(keyPath.getKey());
    }

    public void runAtomicCommit(Runnable runnable) {
        // begin and end always pair, even when the runnable throws, because end runs in finally.
        clock.begin(System.currentTimeMillis());
        try {
            runnable.run();
        } finally {
            clock.end();
        }
    }
}
