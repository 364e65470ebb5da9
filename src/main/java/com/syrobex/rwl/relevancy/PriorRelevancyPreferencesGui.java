/*
 * Shows a label and a combo box listing every PriorRelevancyOption, preselected from the stored
 * value through PriorRelevancyOption.lookup. save writes the selected option's preference value
 * back to the same node. Each call to getComponent builds a new panel but reuses the one combo
 * box.
 */
package com.syrobex.rwl.relevancy;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Preference row for the default prior relevancy option. The option is kept in the roaming patient
 * record node and written only when save is called.
 */
public class PriorRelevancyPreferencesGui {

	private final PreferenceNodeInterface mPreferenceNode;
	private final JComboBox mRelevancyOptionsComboBox = new JComboBox(PriorRelevancyOption.values());

	public PriorRelevancyPreferencesGui(PreferenceNodeInterface preferenceNode) {
		// The node passed in is not used directly; the relevancy node is derived from it once and
		// kept for both reading and saving.
		mPreferenceNode = WorklistPreferenceUtils.getPriorRelevencyOptionPreferences(preferenceNode);
		mRelevancyOptionsComboBox.setSelectedItem(PriorRelevancyOption.lookup(WorklistPreferenceUtils
				.getPriorRelevancyOption(mPreferenceNode)));
	}

	public JComponent getComponent() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panel.add(new JLabel("Default prior relevancy:"));
		panel.add(mRelevancyOptionsComboBox);
		return panel;
	}

	public void save() {
		WorklistPreferenceUtils.setPriorRelevancyOption(mPreferenceNode,
				((PriorRelevancyOption) mRelevancyOptionsComboBox.getSelectedItem()).getPrefValue());
	}
}
