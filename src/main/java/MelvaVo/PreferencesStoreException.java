package MelvaVo;

import java.util.prefs.BackingStoreException;

/**
 * Exception which indicates that a preferences store operation has failed.
 */
public class PreferencesStoreException extends BackingStoreException {

    /**
     * Constructor.
     *
     * @param s a descriptive message for the exception.
     */
    public PreferencesStoreException(final String s) {
        // Subclasses BackingStoreException, so handlers of that type catch this one too.
        super(s);
    }
}
