/*
 * Edits two boolean dictation preferences, prompt-to-save and always-show, through two checkboxes.
 * getOptionPanel loads both boxes from the stored DictationSystemPreferences and lays them out.
 * settingsHaveChanged compares the boxes against the stored values, and savePreferences writes the
 * box states back. The boxes keep their state between calls, so the panel is expected to be built
 * before changes are checked or saved. validatePreferences never rejects anything.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.preferences.gui.DictationSystemPreferenceEditor;
import com.syrobex.rwl.preferences.gui.DictationSystemPreferencesException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class BiDirectionalRadWherePreferenceEditor implements DictationSystemPreferenceEditor {

	private final DictationSystemPreferences mDictationPreferences;
	private final JCheckBox mPromptToSaveCheckBox;
	private final JCheckBox mAlwaysShowRadWhereCheckBox;

	public BiDirectionalRadWherePreferenceEditor(final DictationSystemPreferences dictationPreferences) {
		mDictationPreferences = dictationPreferences;
		// The label joins the fixed product name into its text, giving "Always show RadWhere.".
		mAlwaysShowRadWhereCheckBox = new JCheckBox("Always show " + getProductName() + ".");
		mPromptToSaveCheckBox = new JCheckBox("Prompt to save contents on discard.");
	}

	@Override
	public String getName() {
		// The editor name comes from the dictation system enum label, which is separate from the
		// fixed product name used in the checkbox text.
		return DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_RADWHERE.getLabel();
	}

	public String getProductName() {
		return "RadWhere";
	}

	/**
	 * True if either checkbox differs from the stored preferences.
	 */
	@Override
	public boolean settingsHaveChanged() {
		boolean changed = false;

		// Before getOptionPanel has run, both boxes are still unselected, so a stored true value
		// reads as a change here.
		if (mDictationPreferences.radWherePromptToSave() != mPromptToSaveCheckBox.isSelected()) {
			changed = true;
		}

		if (mDictationPreferences.alwaysShowRadWhere() != mAlwaysShowRadWhereCheckBox.isSelected()) {
			changed = true;
		}

		return changed;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Enables or disables both boxes together and leaves their selection as it is.
		mPromptToSaveCheckBox.setEnabled(enabled);
		mAlwaysShowRadWhereCheckBox.setEnabled(enabled);
	}

	@Override
	public void savePreferences() throws DictationSystemPreferencesException {
		// Writes both values every time, whether or not settingsHaveChanged would report a
		// difference.
		mDictationPreferences.setAlwaysShowRadWhere(mAlwaysShowRadWhereCheckBox.isSelected());
		mDictationPreferences.setRadWherePromptToSave(mPromptToSaveCheckBox.isSelected());
	}

	/**
	 * No extra factory parameters are needed for this editor.
	 */
	@Override
	public void addToDictationSystemFactoryParameters(final DictationSystemPreferenceParameters dictationSystemParameters)
			throws DictationSystemPreferencesException {}

	@Override
	public JPanel getOptionPanel() {

		// Checkboxes are reset from stored preferences each time the panel is built, discarding
		// unsaved edits.
		mAlwaysShowRadWhereCheckBox.setSelected(mDictationPreferences.alwaysShowRadWhere());
		mPromptToSaveCheckBox.setSelected(mDictationPreferences.radWherePromptToSave());

		final JPanel optionPanel = new JPanel(new GridBagLayout());
		final GridBagBuilder gbc = new GridBagBuilder().setInsets(5, 5, 5, 5);
		// row advances only after each glue cell, so each checkbox gets its own row:
		// prompt-to-save on row 0, always-show on row 1 and the vertical glue on row 2.
		int row = 0;
		// Checkbox for prompt to save
		optionPanel.add(mPromptToSaveCheckBox,	gbc.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		// Column 1 takes all horizontal weight so the checkboxes stay left-aligned.
		optionPanel.add(Box.createHorizontalGlue(), gbc.setLocation(1, row++).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).getConstraints());
		// Checkbox for always show product name
		optionPanel.add(mAlwaysShowRadWhereCheckBox, gbc.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		optionPanel.add(Box.createHorizontalGlue(), gbc.setLocation(1, row++).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).getConstraints());
		// Vertical glue
		optionPanel.add(Box.createVerticalGlue(), gbc.setLocation(0, row++).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.VERTICAL, 0, 1.0).getConstraints());
		// Each call returns a new panel but reuses the same checkbox instances, and a Swing
		// component has only one parent, so building the panel again moves the boxes out of any
		// earlier panel.
		return optionPanel;
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences() {
		// Null means there is nothing to reject; both settings are plain booleans.
		return null;
	}

}
