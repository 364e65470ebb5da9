/*
 * Keys are KeyPath objects and values are strings; getSubPaths and getChildNames search below a
 * string prefix, and flush can fail with BackingStoreException.
 */
package MelvaVo;

import com.syrobex.lib.preferences.KeyPath;

import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 *
 * A key-value store of preferences
 *
 */
public interface PreferenceSet {
    String getValue(KeyPath key);

    void setValue(KeyPath key, String value);

    void remove(KeyPath key);

    Set keys();

    void flush() throws BackingStoreException;

    KeyPath[] getSubPaths(String prefix);

    String[] getChildNames(String prefix);

    void setPersistent(boolean persistent);
}
