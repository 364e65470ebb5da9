/*
 * Both methods default to doing nothing, so implementers override only the flush they need.
 */
package MelvaVo;

import java.util.prefs.BackingStoreException;

public interface PreferencesFlusher {
    default void flush() throws BackingStoreException {
    }

  default void flushPreferences() throws BackingStoreException {
  }
}
