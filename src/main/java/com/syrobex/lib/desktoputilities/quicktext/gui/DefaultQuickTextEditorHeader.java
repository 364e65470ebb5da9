/*
 * Lays out a row of validating text fields for a quick text editor, with the name field first and
 * any extra fields after it. The header can be saved only if every field can be saved, and it has
 * changes if any field has changes. The name reported to callers is the name field's current
 * value. Static helpers build the quick text table, a listener that forwards field edits to a
 * header listener, and a name field that checks uniqueness against the names in a repository.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextModel;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTable;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTableModel;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTableStructure;
import com.syrobex.lib.desktoputilities.validation.UniqueValueValidator;
import com.syrobex.lib.desktoputilities.validation.ui.ValidatingTextField;
import com.syrobex.lib.desktoputilities.validation.ui.ValueChangedListener;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Groups components in a header.
 */
public class DefaultQuickTextEditorHeader implements QuickTextEditorHeader {

	private static final int MINIMUM_WIDTH_PADDING = 2;

	/**
	 * The name field is at index 0, followed by the extra fields in argument order. This order
	 * drives both the column layout and the order in which canSave and hasChanges query the
	 * fields.
	 */
	private final List<ValidatingTextField> mTextFields;
	private final ValidatingTextField mNameEditorComponent;

	public DefaultQuickTextEditorHeader(ValidatingTextField nameEditorComponent,
										ValidatingTextField... editorTextFields) {
		mNameEditorComponent = nameEditorComponent;
		// Passing no extra fields leaves a one-element list holding only the name field.
		mTextFields = Lists.newArrayList(mNameEditorComponent);
		mTextFields.addAll(Lists.newArrayList(editorTextFields));
	}

	@Override
	public JComponent getComponent() {
		// A new panel is built on every call. Because a Swing component has only one parent,
		// calling this again moves the same field components into the newer panel.
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
		int index = 0;
		int minWidth = 0;
		for (ValidatingTextField textField : mTextFields) {
			final Component component = textField.getComponent();
			// Each field takes the next column in row 0. For example, three fields go to columns
			// 0, 1 and 2, and the glue goes to column 3.
			panel.add(component, builder.setLocation(index++, 0).getConstraints());
			minWidth += component.getMinimumSize().width;
		}
		// The glue takes all extra horizontal space (horizontal weight 1), so the fields stay
		// packed at the left.
		panel.add(Box.createHorizontalGlue(), builder.setLocation(index, 0)
				.setFill(GridBagConstraints.HORIZONTAL, 1, 0)
				.getConstraints());

		// The minimum width is the sum of all the component minimum widths plus padding.
		// The minimum height is the minimum height of the name field.
		panel.setMinimumSize(new Dimension(minWidth + MINIMUM_WIDTH_PADDING,
										   mNameEditorComponent.getComponent().getMinimumSize().height));
		return panel;
	}

	@Override
	public boolean canSave() {
		boolean saveable = true;
		for (ValidatingTextField textField : mTextFields) {
			// The non-short-circuit &= calls canSave on every field, even after one has returned
			// false.
			saveable &= textField.canSave();
		}
		return saveable;
	}

	@Override
	public boolean hasChanges() {
		boolean changes = false;
		for (ValidatingTextField textField : mTextFields) {
			// As with canSave, |= queries every field, even after one has reported changes.
			changes |= textField.hasChanges();
		}
		return changes;
	}

	@Override
	public String getQuickTextName() {
		return mNameEditorComponent.getCurrentValue();
	}

	public static QuickTextTable createQuickTextTable(final PreferenceNodeInterface preferenceNode,
													  final Set<QuickText> quickTexts,
													  final QuickTextTableStructure structure) {
		// The set is copied into a list, so table row order follows the set's iteration order.
		final QuickTextModel model = new QuickTextModel(Lists.newArrayList(quickTexts));
		return new QuickTextTable(new QuickTextTableModel(model, structure), preferenceNode, "Manager Table");
	}

	public static ValueChangedListener createHeaderFieldValueChangedListener(final HeaderListener headerListener) {
		return new ValueChangedListener() {
			@Override
			public void valueChanged(String newValue) {
				// The new value is ignored; the listener only signals that some header field
				// changed.
				headerListener.headerChanged();
			}
		};
	}

	/**
	 * Known names are read once when the field is created, so quick texts added to the repository
	 * afterwards are not checked against. The field starts with the quick text's current name.
	 */
	public static ValidatingTextField createQuickTextNameField(final Repository repository, final QuickText quickText) {
		// Retrieve the list of other quick text names at the time of the call to create this validating text field.
		final UniqueValueValidator uniqueValueValidator =
				new UniqueValueValidator(quickText.getName(),
						QuickTextUtilities.extractKnownQuickTextNames(repository.getContent()),
						"name",
						"quick text");

		return new ValidatingTextField(quickText.getName(), uniqueValueValidator, "name");
	}

}
