/*
 * Supplies the Patient Record preferences page as a thin wrapper around a prior relevancy
 * preferences editor built on the given preference node; the page shows that editor's component
 * and forwards saving to it.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.relevancy.PriorRelevancyPreferencesGui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class PatientRecordPreferencesPane implements PreferencePane {
	private static final String PREFERENCE_NAME = "Patient Record";
	private final PriorRelevancyPreferencesGui mRelevancyPreferences;
	
	public PatientRecordPreferencesPane(PreferenceNodeInterface preferenceNode){
		mRelevancyPreferences = new PriorRelevancyPreferencesGui(preferenceNode);
	}
	
	@Override
	public String getName() {
		return PREFERENCE_NAME;
	}

	@Override
	public Component getComponent() {
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagBuilder gb = new GridBagBuilder().setInsets(5, 5, 5, 5);
		
		int gridY = 0;
		panel.add(mRelevancyPreferences.getComponent(), gb.setLocation(0, gridY++).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		// The empty panel in row 1 takes weight 1 in both directions, so all spare space goes to
		// it and the relevancy editor stays at its preferred size in the top-left corner instead
		// of being centered.
		panel.add(new JPanel(), gb.setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH, 1, 1).setLocation(0, 1).getConstraints());
		
		return panel;
	}

	@Override
	public void init() {
		// Nothing to do.
	}

	@Override
	public void save() {
		mRelevancyPreferences.save();
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences() {
		return null;
	}
}
