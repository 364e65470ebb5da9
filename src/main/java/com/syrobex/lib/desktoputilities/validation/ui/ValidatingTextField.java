/*
 * Builds a labelled text field that re-validates its trimmed text on every document change. It
 * shows the validator's message with a warning icon beneath the field and turns the text red while
 * a message is present. The constructor order matters: the text field exists before its foreground
 * colour is saved, and the warning panel is sized from all possible results before the first
 * updateWarningLabel. The editor panel is laid out last because it reads that panel's size. After
 * each change the warning is refreshed before the single optional listener hears the new value.
 */
package com.syrobex.lib.desktoputilities.validation.ui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringTrim;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.validation.ValidationResult;
import com.syrobex.lib.desktoputilities.validation.Validator;
import com.syrobex.lib.guiutilities.UndoManagerUtilities;
import com.syrobex.lib.guiutilities.text.Acceptor;
import com.syrobex.lib.guiutilities.text.FixedLengthPlainDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class ValidatingTextField {
	private static final ImageIcon WARNING_ICON = DesktopUtilitiesGuiCache.loadImage("warning.png");
	private static final int MAXIMUM_VALUE_LENGTH = 35;
	private static final int SMALL_INSET = 5;

	private final Component mComponent;
	private final String mOriginalValue;
	private final JTextField mValueTextField;
	private final Acceptor mValueCharacterAcceptor;
	private final Color mInitialTextFieldForegroundColor;
	private final Validator mValidator;

	private final JPanel mWarningPanel;

	private ValueChangedListener mListener;

	public ValidatingTextField(String originalValue, Validator validator, String fieldName) {
		this(originalValue, fieldName, Acceptor.ALPHA_NUMERIC_SPACE, validator);
	}

	public ValidatingTextField(String originalValue, String fieldName, Acceptor valueCharacterAcceptor,
			Validator validator) {
		mOriginalValue = originalValue;
		mValueCharacterAcceptor = valueCharacterAcceptor;
		mValidator = validator;
		mValueTextField = createTextField(mOriginalValue);
		mInitialTextFieldForegroundColor = mValueTextField.getForeground();
		mWarningPanel = createWarningPanel(mValidator.getPossibleResults());
		updateWarningLabel();
		mComponent = createValueEditorPanel(fieldName);
	}

	/**
	 * Trimmed, so "  Red " counts as equal to an original "Red" in hasChanges and is validated
	 * without the spaces.
	 */
	public String getCurrentValue() {
		return mValueTextField.getText().trim();
	}

	public Component getComponent() {
		return mComponent;
	}

	public void setListener(ValueChangedListener listener) {
		// Once a non-null listener is set, any further call throws, even with the same listener.
		if (mListener != null) {
			throw new IllegalArgumentException("Listener already set !");
		}
		mListener = listener;
	}

	public boolean hasChanges() {
		return !StringCheck.stringsEqual(mOriginalValue, getCurrentValue());
	}

	/**
	 * Validates afresh on each call and does not depend on hasChanges, so an unchanged but invalid
	 * value also blocks saving.
	 */
	public boolean canSave() {
		return mValidator.validate(getCurrentValue()).isValid();
	}

	private JPanel createWarningPanel(Set validationResults) {
		JPanel warningPanel = new JPanel(new BorderLayout());

		// The width is the widest message, measured with the same leading space the label adds,
		// plus 10 px and the icon width; a 180 px message with a 16 px icon gives 206 px.
		int fullMessageWidth = GuiUtilities.computeMaximumStringWidth(
				Collections2.transform(validationResults, new Function<ValidationResult, String>() {
					@Override
					public String apply(ValidationResult result) {
						return " " + result.getValidationMessage();
					}
				}), warningPanel.getFontMetrics(warningPanel.getFont())) + 10 + WARNING_ICON.getIconWidth();

		Dimension warningPanelSize = new Dimension(fullMessageWidth, WARNING_ICON.getIconHeight());
		warningPanel.setSize(warningPanelSize);
		warningPanel.setMinimumSize(warningPanelSize);

		return warningPanel;
	}

	private JPanel createValueEditorPanel(String fieldName) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagBuilder gridBagger = new GridBagBuilder().setAnchor(18).setInsets(5, 5, 0, 5);

		// Alignment 4 is SwingConstants.RIGHT, which puts the label text against the field.
		JLabel valueNameLabel = new JLabel(StringUtils.capitalize(fieldName + " :"), 4);
		valueNameLabel.setMinimumSize(valueNameLabel.getPreferredSize());

		panel.add(valueNameLabel, gridBagger.setLocation(0, 0).setFill(0, 0.0D, 0.0D).getConstraints());
		panel.add(mValueTextField, gridBagger.setLocation(1, 0).setFill(2, 1.0D, 0.0D).getConstraints());
		panel.add(mWarningPanel, gridBagger.setLocation(1, 1).setFill(2, 1.0D, 0.0D).getConstraints());
		// Reserves one icon height in the warning row so the layout keeps its height when no
		// message is shown.
		panel.add(Box.createVerticalStrut(WARNING_ICON.getIconHeight()),
				gridBagger.setLocation(2, 1).setFill(0, 0.0D, 0.0D).getConstraints());

		// This strut in a far-down row keeps the panel wide enough for the label plus the widest
		// warning, whatever message is currently shown.
		panel.add(Box.createHorizontalStrut(
				valueNameLabel.getPreferredSize().width + 5 + mWarningPanel.getSize().width),
				gridBagger.setLocation(0, 1000).setFill(0, 0.0D, 0.0D).setSize(2, 1).getConstraints());

		return panel;
	}

	private JTextField createTextField(String initialValue) {
		JTextField valueField = new JTextField();

		// The initial text is shortened with the same 35 limit the document is built with.
		valueField.setDocument(new FixedLengthPlainDocument(35, mValueCharacterAcceptor));
		valueField.setText(StringTrim.trimWithEllipsis(initialValue, 35, false));

		Insets margin = valueField.getMargin();
		valueField.setMargin(new Insets(margin.top, 3, margin.bottom, margin.right));

		// All three event kinds route to fieldValueUpdated, so typing, deleting and attribute
		// changes each re-validate.
		valueField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent event) {
				ValidatingTextField.this.fieldValueUpdated();
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				ValidatingTextField.this.fieldValueUpdated();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				ValidatingTextField.this.fieldValueUpdated();
			}
		});
		UndoManagerUtilities.attachUndoManager(valueField);
		// Selecting everything lets the first keystroke replace the whole original value.
		valueField.selectAll();
		return valueField;
	}

	private void fieldValueUpdated() {
		updateWarningLabel();
		if (mListener != null)
			mListener.valueChanged(getCurrentValue());
	}

	private void updateWarningLabel() {
		// The panel is cleared first so that at most one warning label is shown; a blank message,
		// as from a valid result, restores the saved colour.
		mWarningPanel.removeAll();
		String validationMessage = mValidator.validate(getCurrentValue()).getValidationMessage();
		if (StringCheck.isStringBlank(validationMessage)) {
			mValueTextField.setForeground(mInitialTextFieldForegroundColor);
		} else {
			mWarningPanel.add(createWarningLabel(validationMessage), "Center");
			mValueTextField.setForeground(Color.RED);
		}
		// Revalidate and repaint are needed because children were swapped on an already built
		// panel.
		mWarningPanel.revalidate();
		mWarningPanel.repaint();
	}

	private static JLabel createWarningLabel(String text) {
		// Alignment 10 is SwingConstants.LEADING; the leading space matches the one used when
		// measuring in createWarningPanel.
		JLabel warningLabel = new JLabel(" " + text, WARNING_ICON, 10);
		warningLabel.setMinimumSize(warningLabel.getPreferredSize());
		return warningLabel;
	}
}
