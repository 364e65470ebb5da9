package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.preferences.nodemanager.TemplatePreferenceNode;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class UserPreferenceProviderImpl implements DefaultPreferenceItemRepositoryUserPreferenceProvider
{
    public final ProtocolRepository eventBus;
	public final String userName;

    public UserPreferenceProviderImpl(final ProtocolRepository eventBus, final String userName)
    {
        this.eventBus = eventBus;
		this.userName = userName;
	} 

    @Override
    public PreferenceNodeInterface getPreferenceNodeInterfaceRoot()
    {
        // The user's preferences live in the child node named userName under the users' node.
        return new PreferenceNodeManager(UserPreferenceUtilities.getUserNode(userName), AtomicCommitter.TRIVIAL_COMMITER);
    } 

    @Override
    public final PreferenceNodeInterface getTemplateRoot(
        final RoamingTemplate template)
    {
		return TemplatePreferenceNode.createPreferenceNodeInterface(template).preferenceNodeInterface(userName);
    } 

    @Override
    public RoamingProfileBackingStore getRoamingProfileBackingStore()
    {
        return eventBus.getRoamingProfileStore();
    } 

    @Override
    public RoamingTemplateIdentifier getRoamingTemplateIdentifier(final Category category)
    {
        // The template of a category is the profile the user chose for it; with none chosen the
        // category's items stay in the local preferences.
        String profileName = UserPreferenceUtilities.getProfileName(userName, category);
        return profileName == null ? null : new RoamingTemplateIdentifier(profileName, category, CategoryKeys.APPLICATION);
    } 

    @Override
    public boolean isKeyValueLocal(final KeyPath keyPath)
    {
        // The path below the users' node: node path "/a" for user "u" becomes "/u/a". The node path
        // must carry its own leading separator.
        KeyPath userKeyPath = new KeyPath("/" + userName + keyPath.getNodePath(), keyPath.getKey());
        // Local means the user's own node holds the value, rather than the template.
        String node = UserPreferenceUtilities.getUserPath(userKeyPath.getNodePath().substring(1));
        try
        {
            return Preferences.userRoot().nodeExists(node) && Preferences.userRoot().node(node).get(userKeyPath.getKey(), null) != null;
        }
        catch (BackingStoreException bse)
        {
            return false;
        }
    } 

    @Override
    public void replaceTemplate(final RoamingTemplate roamingTemplate)
        throws BackingStoreException
    {
        // A BackingStoreException from the replacement is logged inside the runnable and not
        // passed to this method's caller.
        UserPreferenceUtilities.runOnEventThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The user's copy of the category's template takes the template's values.
                        UserPreferenceUtilities.loadPreferencesFromMap(UserPreferenceUtilities.getUserTemplateNode(userName)
                            .node(roamingTemplate.getRoamingTemplateIdentifier().getCategory().getName()), roamingTemplate.getPreferenceMap());
                    }
                    catch (BackingStoreException bse)
                    {
                        DebugUtilities.printException("Could not replace the template because a BackingStoreException occurred.",
                            bse);
                    }
                    // The session is reloaded even when the template replacement failed.
                    UserPreferenceUtilities.reloadSession(eventBus);
                }
            });
    } 

    @Override
    public void runAtomicCommit(final Runnable runnable)
    {
		// Delegates directly, so atomicity is whatever the preferences object provides.
		eventBus.getPreferenceRoot().runAtomicCommit(runnable);
    } 
}
