/*
 * Forwards preference reads, template lookups and commits from the persistence layer to the
 * preference manager of a ProtocolRepository. Only template replacement differs: it runs on the
 * event thread and then reloads the viewer session, while getTemplateRoot builds its node from the
 * template without touching the context.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.preferences.nodemanager.TemplatePreferenceNode;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.util.prefs.BackingStoreException;

/**
 * Adapts the viewer context's preference manager to UserPreferenceProvider. Every call fetches the
 * manager again rather than caching it.
 */
public class RoamingPreferenceProvider implements DefaultPreferenceItemRepositoryUserPreferenceProvider {
    /**
     * The context is kept instead of its manager, so each call uses whatever manager the context
     * returns at that moment.
     */
    private final ProtocolRepository viewerContext;

    public RoamingPreferenceProvider(ProtocolRepository viewerContext) {
        this.viewerContext = viewerContext;
    }

    @Override
    public PreferenceNodeInterface getPreferenceNodeInterfaceRoot() {
        return viewerContext.getPreferenceManager().getPreferenceNodeRoot();
    }

    @Override
    public RoamingProfileBackingStore getRoamingProfileBackingStore() {
        return viewerContext.getPreferenceManager().getRoamingProfileBackingStore();
    }

    @Override
    public RoamingTemplateIdentifier getRoamingTemplateIdentifier(Category category) {
        return viewerContext.getPreferenceManager().getRoamingTemplateIdentifier(category);
    }

    @Override
    public boolean isKeyValueLocal(KeyPath localKeyPath) {
        return viewerContext.getPreferenceManager().isKeyValueLocal(localKeyPath);
    }

    @Override
    public void replaceTemplate(final RoamingTemplate template) throws BackingStoreException {
        // A BackingStoreException from the manager is caught and logged inside the runnable rather
        // than reaching this method's caller.
        UserPreferenceUtilities.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The template is captured by the runnable, which is why the parameter is
                    // final.
                    viewerContext.getPreferenceManager().replaceTemplate(template);
                } catch (BackingStoreException e) {
                    Log.exception("Could not replace the template because a BackingStoreException occurred.", e);
                }
                // The session is reloaded even when the replacement failed.
                UserPreferenceUtilities.reloadSession(viewerContext);
            }
        });
    }

    @Override
    public void runAtomicCommit(Runnable runnable) {
        // The runnable is passed on unchanged, so what counts as atomic is decided by the manager.
        viewerContext.getPreferenceManager().runAtomicCommit(runnable);
    }

    @Override
    public PreferenceNodeInterface getTemplateRoot(RoamingTemplate template) {
        // The template root depends only on the template, not on the viewer context.
        return TemplatePreferenceNode.createPreferenceNodeInterface(template);
    }

    /**
     * Static accessor that exposes the held context without adding an instance getter.
     */
    public static ProtocolRepository getViewerContext(RoamingPreferenceProvider provider) {
        return provider.viewerContext;
    }
}
