package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDocViewerPreferences;
import com.syrobex.rwl.workflow.scanneddoc.ZoomMode;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The scanned document viewer's defaults: the zoom it opens with and whether it opens inverted.
 * Shown inside the document viewer pane, which calls init, save and validatePreferences.
 */
public class ScannedDocViewerPreferencePane {

	private final ScannedDocViewerPreferences mPreferences;
	/**
	 * Filled from ZoomMode.values(), so it holds only ZoomMode items, which the cast in save
	 * relies on.
	 */
	private final JComboBox mZoomComboBox = new JComboBox(ZoomMode.values());
	private final JCheckBox mInvertCheckBox = new JCheckBox("Invert colors");

	public ScannedDocViewerPreferencePane(PreferenceNodeInterface documentViewerRootNode) {
		// Read once here. init leaves the controls unchanged, and save writes them back.
		mPreferences = new ScannedDocViewerPreferences(documentViewerRootNode);
		mZoomComboBox.setSelectedItem(mPreferences.getScannedDocViewerZoomMode());
		mInvertCheckBox.setSelected(mPreferences.isScannedDocViewerInverted());
	}

	public JComponent getComponent() {
		// Left-aligned, with 5 pixels between controls and no vertical gap.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		panel.add(new JLabel("Scanned documents zoom:"));
		panel.add(mZoomComboBox);
		panel.add(mInvertCheckBox);
		return panel;
	}

	public void init() {
	}

	public void save() {
		mPreferences.setScannedDocViewerZoomMode((ZoomMode) mZoomComboBox.getSelectedItem());
		mPreferences.setScannedDocViewerInvert(mInvertCheckBox.isSelected());
	}

	/**
	 * Both values are picked from fixed choices, so there is nothing to report.
	 */
	public InvalidPreferencesMetadata validatePreferences() {
		return null;
	}
}
