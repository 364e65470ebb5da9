/*
 * Single-method contract for loading settings from preferences under a named root node, which may
 * throw BackingStoreException.
 */
package MelvaVo;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public interface SettingsStore {
    void loadSettings(PreferenceSyncCallbacks inherit, Preferences defaults, String rootNodeName) throws BackingStoreException;
}
