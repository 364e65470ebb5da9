/*
 * Builds a titled panel of toggle buttons, one per LabeledEnum value, optionally followed by a
 * "Specific:" button paired with a SpinnerFields editor, and by a none button. In single-select
 * mode the buttons are radio buttons in one ButtonGroup; otherwise they are check boxes. Every
 * button's change listener runs notifyChanged, which enables the spinner only while the specific
 * button is selected and enabled, then calls the ValueChangeCallback. setValue and clearSelection
 * drive the buttons, and getSelectedValue and getSelectedValues read them back.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;
import DataStructures.LabeledEnum;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectionField {
	/**
	 * Keys are the LabeledEnum values from the constructor list, values their toggle buttons; only
	 * these keys can be selected directly by setValue.
	 */
	private final Map buttonsByValue;
	private final JToggleButton noneButton;
	private final JToggleButton specificButton;

	private final JPanel panel;
	private final SpinnerFields selector;
	private final boolean singleSelect;
	private final ValueChangeCallback listener;

	private SelectionField(String title, boolean singleSelect, String noneButtonString,
	    List buttonableCollection, SpinnerFields selector, ValueChangeCallback listener) {
		// Assigned before any button is created, because createToggleButton reads it to pick a
		// radio button or a check box.
		this.singleSelect = singleSelect;
		this.selector = selector;
		this.listener = listener;

		noneButton = noneButtonString == null ? null : createToggleButton(noneButtonString);
		specificButton = this.selector == null ? null : createToggleButton("Specific:");

		// Built before buildPanel, which looks up each value's button here; panel row order comes
		// from the list, not from this map.
		buttonsByValue = CollectionUtilities.finalMap(createButtons(buttonableCollection));

		panel = buildPanel(title, buttonableCollection);
	}

	public JComponent getComponent() {
		return panel;
	}

	public void setValue(LabeledEnum value) {
		// null clears; a value that has its own button selects that button; any other value goes
		// to the spinner through the specific button, or raises IllegalStateException when there
		// is none.
		if (value == null) {
			clearSelection();
		} else {
			if (buttonsByValue.containsKey(value)) {
				((JToggleButton) buttonsByValue.get(value)).setSelected(true);
			} else {
				if (specificButton == null) {
					throw new IllegalStateException();
				}
				selectSpecific(value);
			}
		}
	}

	public void clearSelection() {
		// In single-select mode the ButtonGroup deselects the others when this is selected; in
		// multi-select mode the other check boxes keep their state.
		if (noneButton != null) {
			noneButton.setSelected(true);
		} else {
			// Calling setSelected(false) on a grouped radio button does not empty a ButtonGroup,
			// so single-select mode without a none button has no way to clear.
			if (singleSelect) {
				throw new IllegalStateException();
			}

			for (JToggleButton button : (Collection<JToggleButton>) buttonsByValue.values()) {
				button.setSelected(false);
			}

			if (specificButton != null) {
				specificButton.setSelected(false);
			}
		}
	}

	/**
	 * Only values with their own button are collected; a spinner value under the specific button
	 * is not included, and order is unspecified since a HashSet is used.
	 */
	public Set getSelectedValues() {
		Set result = new HashSet();

		for (LabeledEnum value : (Set<LabeledEnum>) buttonsByValue.keySet()) {
			if (((JToggleButton) buttonsByValue.get(value)).isSelected()) {
				result.add(value);
			}
		}

		return result;
	}

	public LabeledEnum getSelectedValue() {
		// Only single-select mode has at most one selected value to return.
		if (!singleSelect) {
			throw new IllegalStateException("");
		}

		for (LabeledEnum value : (Set<LabeledEnum>) buttonsByValue.keySet()) {
			if (((JToggleButton) buttonsByValue.get(value)).isSelected()) {
				return value;
			}
		}

		// Reached when no value button is selected; null then means that nothing or only the none
		// button is selected.
		if (isSpecificSelected()) {
			return getSpecificValue();
		} else {
			return null;
		}
	}

	private void selectSpecific(LabeledEnum specificValue) {
		if (selector == null) {
			throw new IllegalStateException();
		}
		specificButton.setSelected(true);
		selector.setValue(specificValue);
	}

	private boolean isSpecificSelected() {
		if (specificButton == null) {
			return false;
		}

		return specificButton.isSelected();
	}

	private LabeledEnum getSpecificValue() {
		// selector is non-null whenever specificButton is, because the constructor creates the
		// specific button only when a selector is given.
		if ((specificButton != null) && specificButton.isSelected()) {
			return (LabeledEnum) selector.getValue();
		} else {


return null;
		}
	}

	public void setEnabled(boolean state) {
		for (JToggleButton button : (Collection<JToggleButton>) buttonsByValue.values()) {
			button.setEnabled(state);
		}

		if (specificButton != null) {
			specificButton.setEnabled(state);
		}

		if (noneButton != null) {
			noneButton.setEnabled(state);
		}
	}

	private Map createButtons(List buttonableCollection) {
		Map buttons = new HashMap();
		for (LabeledEnum value : (List<LabeledEnum>) buttonableCollection) {
			buttons.put(value, createButton(value));
		}

		return buttons;
	}

	private JToggleButton createButton(LabeledEnum value) {
		return createToggleButton(value.getUiLabel());
	}

	/**
	 * Every ChangeEvent on any button, including the none and specific buttons and those from
	 * arming or rollover, runs notifyChanged, so the callback may fire several times for one
	 * click.
	 */
	private JToggleButton createToggleButton(String label) {
		JToggleButton newButton = singleSelect ? ViewEditorPanels.createRadioButton(label) : ViewEditorPanels
		    .createCheckBox(label);
		newButton.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {


SelectionField.notifyChanged(SelectionField.this);
			}
		});

		return newButton;
	}

	/**
	 * Rows are the title at 0, then one per list value in list order, then the specific row, then
	 * the none button; with three values, a selector and a none button, values take rows 1 to 3,
	 * specific row 4 and none row 5.
	 */
	private JPanel buildPanel(String title, List buttonableCollection) {
		JPanel result = new JPanel(new BorderLayout());

		JComponent buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		GridBagBuilder buttonPanelBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);

		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		buttonPanel.add(titleLabel, buttonPanelBuilder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0)
		    .setInsets(10, 20, 10, 0).getConstraints());

		int currentRow = 1;

		for (LabeledEnum value : (List<LabeledEnum>) buttonableCollection) {
			buttonPanel.add((Component) buttonsByValue.get(value), buttonPanelBuilder.setLocation(0, currentRow++)
			    .setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 20, 0, 0).getConstraints());
		}

		if (selector != null) {
			buttonPanel.add(buildSpecificRow(selector), buttonPanelBuilder.setLocation(0, currentRow++)
			    .setFill(GridBagConstraints.NONE, 1, 0).setInsets(0, 20, 0, 0).getConstraints());
		}

		if (noneButton != null) {
			buttonPanel.add(noneButton, buttonPanelBuilder.setLocation(0, currentRow++)
			    .setFill(GridBagConstraints.HORIZONTAL, 1, 0).setInsets(0, 20, 0, 0).getConstraints());
		}

		result.add(buttonPanel, BorderLayout.NORTH);

		// Grouping makes selecting any button clear the rest, which is how selecting the none
		// button clears a single-select field.
		if (singleSelect) {
			ButtonGroup buttonGroup = new ButtonGroup();

			for (JToggleButton button : (Collection<JToggleButton>) buttonsByValue.values()) {
				buttonGroup.add(button);
			}

			if (specificButton != null) {
				buttonGroup.add(specificButton);
			}

			if (noneButton != null) {
				buttonGroup.add(noneButton);
			}
		}

		return result;
	}

	private JComponent buildSpecificRow(SpinnerFields selector) {
		JPanel result = new JPanel();
		result.setOpaque(false);
		result.setLayout(new GridBagLayout());
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);

		// Weight 0.1 against the spinner's 1 gives most of the extra width to the spinner column.
		result.add(specificButton, gridBagBuilder.setLocation(0, 0).setFill(GridBagConstraints.NONE, 0.1, 0)
		    .setInsets(0, 0, 0, 0).getConstraints());
		result.add(selector.getComponent(), gridBagBuilder.setLocation(1, 0).setFill(GridBagConstraints.NONE, 1, 0)
		    .setInsets(0, 0, 0, 0).getConstraints());

		return result;
	}

	private void notifyChanged() {
		if (selector != null) {
			// Keeps the spinner editable only while its value is the one in effect.
			selector.setEnabledState(specificButton.isSelected() && specificButton.isEnabled());
		}
		listener.onChange();
	}

	public boolean isValid() {
		// With a spinner, validity comes from the spinner even when the specific button is not
		// selected.
		return (selector == null) || selector.isValid();
	}

	/**
	 * Overloads default to no none button and then to no spinner; each call builds a new field.
	 */
	public static SelectionField create(String title, boolean singleSelect, List buttonableLabeledEnums,
	    ValueChangeCallback listener) {
		return create(title, singleSelect, null, buttonableLabeledEnums, listener);
	}

	public static SelectionField create(String title, boolean singleSelect, String noneButtonString,
	    List buttonableLabeledEnums, ValueChangeCallback listener) {
		return create(title, singleSelect, noneButtonString, buttonableLabeledEnums, null, listener);
	}

	public static SelectionField create(String title, boolean singleSelect, String noneButtonString,
	    List buttonableLabeledEnums, SpinnerFields specificValueSelector, ValueChangeCallback listener) {
		return new SelectionField(title, singleSelect, noneButtonString, buttonableLabeledEnums, specificValueSelector,
		    listener);
	}

	/**
	 * Static entry used by the anonymous listener in createToggleButton.
	 */
	public static void notifyChanged(SelectionField selectionField) {
		selectionField.notifyChanged();
	}
}
