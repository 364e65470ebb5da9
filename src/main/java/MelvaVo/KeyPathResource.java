package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.preferences.KeyPath;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The metadata of a preference key: the category it is kept under in roaming profiles and
 * templates, the handler that synchronizes it (null: the newer side wins) and the application
 * context of its preference set. Metadata is registered per node path pattern; a key whose node
 * matches no pattern has MISSING_METADATA_CATEGORY.
 */
public class KeyPathResource {

    /** Node path pattern to metadata, in registration order: the first match wins. */
    private static final Map registry = new LinkedHashMap();

    private final Category category;
    private final SettingsStore syncHandler;
    private final ApplicationContext nodeName;

    public KeyPathResource(Category category, SettingsStore syncHandler, ApplicationContext nodeName) {
        this.category = category;
        this.syncHandler = syncHandler;
        this.nodeName = nodeName;
    }

    /** The keys of the nodes whose path matches the regular expression get this metadata. */
    public static synchronized void register(String nodePathPattern, KeyPathResource metadata) {
        // Pattern does not override equals, so registering the same text again adds a second
        // entry, and the earlier entry keeps winning.
        registry.put(Pattern.compile(nodePathPattern), metadata);
    }

    /** The metadata of the key path ("/node/path/key"). */
    public static synchronized KeyPathResource forKeyPath(String keyPath) {
        // Only the node path is matched, so every key of a node gets the same metadata; the key's
        // own name is never matched.
        String nodePath = new KeyPath(keyPath).getNodePath();
        for (Iterator i = registry.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // matches() needs the whole node path to match, not just a part of it.
            if (((Pattern) entry.getKey()).matcher(nodePath).matches()) {
                return (KeyPathResource) entry.getValue();
            }
        }
        // A new object on each call, so callers can't rely on identity; its sync handler is null,
        // so the newer side wins.
        return new KeyPathResource(CategoryKeys.MISSING_METADATA_CATEGORY, null, CategoryKeys.APPLICATION);
    }

    public Category getCategory() {
        return category;
    }

    public SettingsStore getSyncHandler() {
        return syncHandler;
    }

    public ApplicationContext getNodeName() {
        return nodeName;
    }
}
