package GuiUtilities.Dialog;

import javax.swing.text.JTextComponent;

/**
 * Receives each validation result for a text component.
 */
public interface ValidatorUtilsValidationListener {
	/*
	 * The following method is called after a value was verified for validity.
	 * The <code>error</code> parameter is null if the value is valid, and an error message if the value is not.
	 */
	public void validatedValue(JTextComponent textComponent, String error);
}
