package MelvaVo;

import com.syrobex.lib.preferences.KeyPath;

import java.util.Collections;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 *
 * A preference store that stores nothing
 *
 */
public class NullPreferenceStore implements PreferenceSet {

    @Override
    public String getValue(KeyPath key) {
        // Every lookup misses, since setValue discards writes.
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * Since the Null PreferenceStore stores nothing, we return an empty set. This is different from
     * null.
     */
    @Override
    public Set keys() {
        // The shared empty set is immutable; adding to it throws.
        return Collections.EMPTY_SET;
    }

    @Override
    public void setValue(KeyPath key, String value) {

    }

    @Override
    public void remove(KeyPath key) {

    }

    @Override
    public void flush() throws BackingStoreException {

    }

    @Override
    public KeyPath[] getSubPaths(String prefix) {
        // A new empty array on each call, so callers may keep or modify it.
        return new KeyPath[0];
    }

    @Override
    public void setPersistent(boolean persistent) {

    }

    @Override
    public String[] getChildNames(String prefix) {
        return new String[0];
    }
}
