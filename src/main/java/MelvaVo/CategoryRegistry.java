/*
 * Holds one ProfileUpdater per Category in a map guarded by the registry's own lock. put replaces
 * any earlier updater for that category, get yields null when none is set, and getAll returns a
 * fresh list.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryRegistry {
    private final Map<Category, ProfileUpdater> categoryMap = new HashMap<Category, ProfileUpdater>();

    public synchronized ProfileUpdater get(Category category) {
        return categoryMap.get(category);
    }

    public synchronized List<ProfileUpdater> getAll() {
        return new ArrayList<ProfileUpdater>(categoryMap.values());
    }

    public synchronized void put(Category type, ProfileUpdater profileTree) {
        categoryMap.put(type, profileTree);
    }
}
