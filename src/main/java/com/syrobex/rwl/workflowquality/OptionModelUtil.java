/*
 * Turns custom user fields into option models and lays them out as a form of check boxes or radio
 * buttons. createOptionModels makes one model per active field, with an action from the given
 * factory. buildOptionForm then puts each model's button in column 0 and either a note field or
 * glue in column 1. The note field edits the model's own document, so text typed there is what
 * getNoteText later returns. findSelectedOptions and resetOptionModels read and clear state
 * through the same actions.
 */
package com.syrobex.rwl.workflowquality;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.CustomUserFieldLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class OptionModelUtil {

	/**
	 * Supplies a new action per option, since each model's selection is stored in its own action.
	 */
	public static interface OptionActionFactory {
		public Action createAction();
	}

	public static List createOptionModels(Collection customUserFields, final OptionActionFactory actionFactory) {
		return CollectionUtilities.collectIgnoreNull(customUserFields, new Transformer() {
			@Override
			public Object transform(Object object) {
				CustomUserField customUserField = (CustomUserField)object;
				// An inactive field yields null instead of a model, so it gets no option.
				if (!customUserField.isActive()) {
					return null;
				}
				return createOptionModel(customUserField, actionFactory.createAction());
			}
		});
	}

	private static OptionModel createOptionModel(CustomUserField customUserField, Action action) {
		// Each active field needs a label under "en", and its text becomes the button caption.
		setupOptionAction(action, ((CustomUserFieldLabel)customUserField.getLabels().get("en")).getLabel());
		return new OptionModel(customUserField.getName(), action, customUserField.isNoteRequired());
	}

	private static void setupOptionAction(Action action, String label) {
		action.setEnabled(true);
		action.putValue(Action.NAME, label);
		// Setting SELECTED_KEY to false up front gives OptionModel.isSelected a value to unbox.
		action.putValue(Action.SELECTED_KEY, false);
	}

	public static List findSelectedOptions(List options) {
		return CollectionUtilities.filter(options, new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				return ((OptionModel)object).isSelected();
			}
		});
	}

	public static void resetOptionModels(List options) {
		for (Iterator it = options.iterator(); it.hasNext();) {
			((OptionModel)it.next()).reset();
		}
	}

	public static JComponent buildOptionForm(List options, boolean isRadioButtonList) {
		JComponent optionForm = new JPanel(new GridBagLayout());
		optionForm.setOpaque(false);
		GridBagBuilder builder = new GridBagBuilder()
				.setAnchor(GridBagConstraints.NORTHWEST);
		int rowIndex = 0;
		// A shared button group lets only one radio button be selected at a time, while check
		// boxes stay independent.
		ButtonGroup buttonGroup = isRadioButtonList ? new ButtonGroup() : null;
		for (Iterator it = options.iterator(); it.hasNext();) {
			OptionModel optionModel = (OptionModel)it.next();
			AbstractButton optionButton = createOptionButton(optionModel, isRadioButtonList);
			optionForm.add(optionButton, builder.setLocation(0, rowIndex)
					.setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
					.getConstraints());
			if (optionModel.getNote() != null) {
				// The field wraps the model's document, so typing edits the note directly. It
				// starts enabled only if the option is already selected.
				JTextComponent noteTextField = new JTextField(optionModel.getNote(), null, 0);
				noteTextField.setEnabled(optionModel.isSelected());
				noteTextField.setEditable(optionModel.isSelected());
				optionForm.add(noteTextField, builder.setLocation(1, rowIndex)
						.setInsets(0, 10 , 0, 0)
						.setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
						.getConstraints());
				optionButton.addItemListener(createSelectionOptionListener(noteTextField));
			} else {
				// Glue fills column 1 for options without a note, keeping every row two cells
				// wide.
				optionForm.add(Box.createHorizontalGlue(), builder.setLocation(1, rowIndex)
						.setFill(GridBagConstraints.NONE, 0.0, 0.0)
						.getConstraints());
			}
			if (buttonGroup != null) {
				buttonGroup.add(optionButton);
			}
			rowIndex++;
		}
		return optionForm;
	}

	private static AbstractButton createOptionButton(OptionModel optionModel, boolean isRadioButtonList) {
		AbstractButton optionButton = isRadioButtonList ? new JRadioButton(optionModel.getAction()) : new JCheckBox(optionModel.getAction());
		optionButton.setOpaque(false);
		return optionButton;
	}

	private static ItemListener createSelectionOptionListener(final JTextComponent textComponent) {
		return new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				boolean isSelected = event.getStateChange() == ItemEvent.SELECTED;
				textComponent.setEnabled(isSelected);
				textComponent.setEditable(isSelected);
				if (isSelected) {
					textComponent.requestFocusInWindow();
				} else {
					// Clearing on deselect empties the note document, so an unselected option
					// carries no leftover note text.
					textComponent.setText(null);
				}
			}
		};
	}
}
