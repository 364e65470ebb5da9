package MelvaVo;

import java.util.prefs.BackingStoreException;

/**
 * Writes pending preferences out. A failure is thrown as BackingStoreException.
 */
public interface PreferencesFlusher {
    void flush() throws BackingStoreException;
}
