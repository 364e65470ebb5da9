/*
 * Read access to stored preferences: all entries, the set for a category within an application
 * context, one preference by key path, and a timestamp.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.preferences.KeyPath;

import java.util.List;

public interface PreferenceStore {

    List listEntries();

    PreferenceSet getPreferenceSet(Category category, ApplicationContext applicationContext);

    KeyPathResource getPreference(KeyPath keyPath);

    long getTimestamp();
}
