/*
 * Ties a ValueValidator to a text component, so every document insert, remove or attribute change
 * reruns the validator on the full current text and hands the resulting error string to a
 * listener. The JLabel overload supplies a listener that shows the error and turns the text red,
 * or clears the label. isValid counts as no error any string that StringCheck.isStringEmpty
 * accepts.
 */
package GuiUtilities.Dialog;

import StringUtilities.StringCheck;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ValidatorUtils {
	public static void addValidator(
			JTextComponent textComponent,
			final ValueValidator valueValidator,
			final JLabel errorReason) {
		addValidator(textComponent, valueValidator, new ValidatorUtilsValidationListener() {
			public void validatedValue(JTextComponent textComponent, String error) {
				boolean isValid = ValidatorUtils.isValid(error);
				if (isValid) {
					// Takes the label's foreground as the normal text colour, so after an error
					// the field gets the label's colour rather than its own earlier one.
					textComponent.setForeground(errorReason.getForeground());
					errorReason.setText("");
				}
				else {
					textComponent.setForeground(Color.RED);
					errorReason.setText(error);
				}
			}
		});
	}

	public static void addValidator(
			final JTextComponent textComponent,
			final ValueValidator valueValidator,
			final ValidatorUtilsValidationListener validationResultListener) {

		textComponent.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				validate(textComponent, valueValidator, validationResultListener);
			}

			public void insertUpdate(DocumentEvent e) {
				validate(textComponent, valueValidator, validationResultListener);
			}

			public void changedUpdate(DocumentEvent e) {
				validate(textComponent, valueValidator, validationResultListener);
			}
		});
	}

	public static boolean isValid(final String value) {
		return StringCheck.isStringEmpty(value);
	}

	private static void validate(
			final JTextComponent textComponent,
			final ValueValidator valueValidator,
			final ValidatorUtilsValidationListener validationResultListener) {

		String value = textComponent.getText();
		String error = valueValidator.validateValue(value);

		validationResultListener.validatedValue(textComponent, error);
	}
}
