/*
 * Checked exception carrying only a message, so callers must handle it.
 */
package GuiUtilities.Util;

public class MissingPreferenceException extends Exception {
	
    public MissingPreferenceException(String s) {
        super(s);
    }
}
