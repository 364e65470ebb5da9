/*
 * A dialog with a single text field whose content a ValueValidator checks on every edit, and once
 * more for the initial value. Each check goes through refreshErrorReason, which shows or hides the
 * warning label, enables OK only for valid text and recolours the field. askValue shows the dialog
 * and, once it is disposed, returns the text, or null if it was cancelled. OK disposes the dialog
 * only when the current text validates, while Cancel always disposes it and marks it cancelled.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A simple dialog allowing the user to change some value and provide automatic validation when the user presses the Ok button.
 */
public class ValidatingInputDialog extends EnhancedDialog {
	private JTextField mTextField;
	private JButton mOkButton;
	private JButton mCancelButton;
	private ValueValidator mValueValidator;
	private JLabel mWarningLabel;
	/**
	 * Reset to false by show, set to true by cancel and back to false by a successful ok; read
	 * through isCancelled once the dialog is gone.
	 */
	private boolean mIsCancelled;
	private Component mParent;
	/**
	 * Captured from the field's initial foreground, so valid text returns to the look-and-feel
	 * colour after an error.
	 */
	private Color mValidTextColor;
	private Color mInvalidTextColor;

	public ValidatingInputDialog(
			final Frame parent, 
			final boolean modal,
			final String dlgTitle,
			final String promptMessage,
			final String buttonText,
			final String initialValue,
			final Icon icon,
			final ValueValidator valueValidator) {

		super(parent, dlgTitle, modal);
		mParent = parent;
		init(promptMessage, buttonText, initialValue, icon, valueValidator);
	}

	public ValidatingInputDialog(
			final Dialog parent, 
			final boolean modal,
			final String dlgTitle,
			final String promptMessage,
			final String buttonText,
			final String initialValue,
			final Icon icon,
			final ValueValidator valueValidator) {

		super(parent, dlgTitle, modal);
		mParent = parent;
		init(promptMessage, buttonText, initialValue, icon, valueValidator);
	}

	private void init(
			final String promptMessage,
			final String buttonText,
			final String initialValue,
			final Icon icon,
			final ValueValidator valueValidator) {

		mValueValidator = valueValidator;
		getContentPane().setLayout(new BorderLayout());

		// warning label
		mWarningLabel = new JLabel();
		mWarningLabel.setVisible(false);
		// Taken while the label has no text, so the minimum size is that of an empty label.
		mWarningLabel.setMinimumSize(mWarningLabel.getPreferredSize());
		if (icon != null) {
			mWarningLabel.setIcon(icon);
		}

		// button
		mOkButton = new JButton(buttonText);
		mOkButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ok();
					}
				}
		);

		// cancel button
		mCancelButton = new JButton("Cancel");
		mCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		// text field
		mTextField = new JTextField();
		mValidTextColor = mTextField.getForeground();
		mInvalidTextColor = Color.red;
		mTextField.setColumns(15);
		// Set before the validator is attached, so this setText fires no validation. The initial
		// value is checked explicitly at the end of init instead.
		setInitialValue(initialValue);
		ValidatorUtils.addValidator(
				mTextField, valueValidator, new ValidatorUtilsValidationListener() {
					public void validatedValue(JTextComponent textComponent, String error) {
						refreshErrorReason(error);
					}
				}
		);

		// layout everything
		getContentPane().add(createCenterPanel(promptMessage), BorderLayout.CENTER);
		getContentPane().add(createBottomPanel(), BorderLayout.SOUTH);

		// With a null initial value no check runs, so OK starts enabled and the warning stays
		// hidden until the first edit.
		if (initialValue != null) {
			refreshErrorReason(mValueValidator.validateValue(initialValue));
		}
	}

	public void setInvalidTextColor(final Color invalidTextColor) {
		mInvalidTextColor = invalidTextColor;
		// The new colour reaches the field only at the next refreshErrorReason that finds an
		// invalid value; repaint alone does not apply it.
		mTextField.repaint();
	}

	public void setInitialValue(final String value) {
		mTextField.setText(value);
	}

	public String askValue() {
		// askValue reads the outcome right after show returns, so it relies on show blocking until
		// disposal, as it does for a modal dialog. isCancelled throws if the dialog is still
		// showing.
		show();
		if (isCancelled()) {
			return null;
		}
		return getValue();
	}

	public void show() {
		GuiUtilities.centerWindowOnParent(mParent, this);
		// Reset on every show, so a reused dialog does not keep an earlier cancel.
		mIsCancelled = false;
		super.show();
	}

	public boolean isCancelled() {
		// After the dialog was disposed and ok was pressed, mIsCancelled would be set to false.
		// This means that this function can only be called when the dialog is not showing.
		if (isShowing()) {
			throw new IllegalStateException("Only use isCancelled() once the dialog was disposed.");
		}
		return mIsCancelled;
	}

	public void cancel() {
		mIsCancelled = true;
		dispose();
	}

	public void ok() {
		// The current text is revalidated instead of trusting the button state, so a direct call
		// with invalid text leaves the dialog open.
		if (isValueValid(getValue())) {
			mIsCancelled = false;
			dispose();
		}
	}

	public String getValue() {
		return mTextField.getText();
	}

	private boolean isValueValid(String value) {
		return ValidatorUtils.isValid(mValueValidator.validateValue(value));
	}

	private void refreshErrorReason(String errorMessage) {
		// Example: an error such as "too long" puts that text on the label, makes the label
		// visible, disables OK and turns the text mInvalidTextColor. An error that isValid accepts
		// hides the label, enables OK and restores mValidTextColor.
		boolean isValid = ValidatorUtils.isValid(errorMessage);

		mWarningLabel.setText(errorMessage);
		mWarningLabel.setVisible(!isValid);
		mOkButton.setEnabled(isValid);

		mTextField.setForeground(isValid ? mValidTextColor : mInvalidTextColor);
	}

	private Component createCenterPanel(final String promptMessage) {
		JPanel panel = new JPanel();

		JLabel label = new JLabel(promptMessage);
		label.setHorizontalTextPosition(JLabel.RIGHT);

		panel.setLayout(new GridBagLayout());

		panel.add(label, new GridBagBuilder().setLocation(0, 0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.HORIZONTAL, 0.2, 0.0).setInsets(10, 15, 10, 0).setSize(1, 1).getConstraints());
		panel.add(mTextField, new GridBagBuilder().setLocation(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(10, 2, 10, 15).setSize(1, 1).getConstraints());

		JPanel errorReasonPanel = new JPanel();
		errorReasonPanel.setLayout(new GridLayout(1, 1));
		errorReasonPanel.add(mWarningLabel);

		// The warning sits in row 1 under column 1, so error text lines up beneath the field
		// rather than the prompt.
		panel.add(errorReasonPanel, new GridBagBuilder().setLocation(1, 1).setAnchor(GridBagConstraints.NORTH).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 0, 0).setSize(1, 1).getConstraints());

		return panel;
	}

	private Component createBottomPanel() {
		JPanel panel = new JPanel();

		panel.setLayout(new FlowLayout());
		panel.add(mOkButton);
		panel.add(mCancelButton);

		return panel;
	}
}
