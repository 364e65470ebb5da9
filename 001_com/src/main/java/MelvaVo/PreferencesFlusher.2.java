package MelvaVo;

import java.util.prefs.BackingStoreException;

/**
 * Writes preferences out; a backing store failure reaches the caller as BackingStoreException.
 */
public interface PreferencesFlusher {
  public void flushPreferences() throws BackingStoreException;
}
