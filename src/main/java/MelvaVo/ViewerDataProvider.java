/*
 * Preference store backed by a CategoryRegistry. Category lookups come from the registry, listing
 * returns every registry entry, and the timestamp is read from the shared RefCountedTimestamp. Key
 * paths are turned into resources without consulting the registry.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.preferences.KeyPath;

import java.util.List;

/**
 * Class that provides preference data to the preference framework for use in the
 * viewer.
 */
public class ViewerDataProvider implements PreferenceStore
{
    private final CategoryRegistry store;
    private RefCountedTimestamp clock;

    public ViewerDataProvider(final String prefix, final CategoryRegistry store, final RefCountedTimestamp clock)
    {
        this.store = store;
        this.clock = clock;
    }

    @Override
    public PreferenceSet getPreferenceSet(final Category category, final ApplicationContext context)
    {
        final PreferenceSet preferences = this.store.get(category);
        // A missing category yields a NullPreferenceStore instead of null, so callers need no null
        // check.
        return (preferences != null) ? preferences : new NullPreferenceStore();
    }

    @Override
    public KeyPathResource getPreference(final KeyPath keyPath)
    {
        return KeyPathResource.forKeyPath(keyPath.getKeyPath());
    }

    @Override
    public List listEntries()
    {
        return this.store.getAll();
    }

    @Override
    public long getTimestamp()
    {
        return this.clock.getTimestamp();
    }
}
