/*
 * Maps version numbers to ViewerFactory handlers and tracks a current version read from
 * preferences; getCurrentHandler returns the handler for that version. If version 1 itself has no
 * handler, getCurrentHandler returns null.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.Map;

public class VersionedConfiguration extends HelpController {

    public static final String VERSION_KEY = "Version";

    private int currentVersion = 1;
    private final Map versionHandlers = Maps.newHashMap();
    private final String configName;

    public VersionedConfiguration(ProtocolRepository r, String n) {
        super(r);
        this.configName = n;
    }

    public void loadVersion(PreferenceNodeManager m) {
        // With no registered versions, the stored value is not read, so versions must be
        // registered before loading. A stored version without a handler resets to 1.
        if (versionHandlers.isEmpty()) {
            return;
        }
        currentVersion = m.getInt(VERSION_KEY, 1);
        if (!versionHandlers.containsKey(currentVersion)) {
            currentVersion = 1;
            DebugUtilities.printError("Configuration contains an invalid " + configName + " version. Defaulting to Version 1.");
        }
    }

    public int getVersion() {
        return currentVersion;
    }

    public void registerVersion(int v, ViewerFactory f) {
        versionHandlers.put(v, f);
    }

    public ViewerFactory getCurrentHandler() {
        return (ViewerFactory) versionHandlers.get(currentVersion);
    }
}
