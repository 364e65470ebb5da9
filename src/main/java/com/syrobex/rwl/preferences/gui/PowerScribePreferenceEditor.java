/*
 * Edits the PowerScribe dictation settings: application path, exchange folder and synchronization
 * behavior. The constructor fills the text fields from DictationSystemPreferences and builds the
 * three-choice combo box, and these same widget instances back every panel getOptionPanel returns,
 * so edits survive rebuilding it. settingsHaveChanged compares the widgets with the stored values,
 * savePreferences writes them back, and addToDictationSystemFactoryParameters hands the current,
 * possibly unsaved, values to the dictation parameters. The static layout helpers share the
 * synchronization row between this card and the standalone template panel.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PowerScribePreferenceEditor implements DictationSystemPreferenceEditor {
	public static final String AUTOMATIC_SYNCHRONIZATION_BEHAVIOR = "Automatic Synchronization";
	public static final String SEMI_AUTOMATIC_SYNCHRONIZATION_BEHAVIOR = "Semi-Automatic Synchronization";
	public static final String MANUAL_SYNCHRONIZATION_BEHAVIOR = "Manual Synchronization";

	private final JTextField mPowerScribeApplicationPath;
	private final JTextField mPowerScribeExchangeFolder;
	private final JButton mPowerScribeBrowseExchangeFolderButton;
	private final JButton mPowerScribeBrowseAppPathButton;
	private final JComboBox mPowerScribeSynchronizationCombobox;

	private final DictationSystemPreferences mDictationPreferences;

	public PowerScribePreferenceEditor(DictationSystemPreferences preferences) {
		mDictationPreferences = preferences;

		mPowerScribeApplicationPath = new JTextField(mDictationPreferences.getPowerScribeAppPath(), 5);
		mPowerScribeExchangeFolder = new JTextField(mDictationPreferences.getPowerScribeExchangePath(), 5);

		mPowerScribeBrowseExchangeFolderButton = new JButton("Browse...");
		mPowerScribeBrowseAppPathButton = new JButton("Browse...");

		mPowerScribeSynchronizationCombobox = createPowerScribeSynchronizationBehaviorList();
	}

	@Override
	public String getName() {
		return DictationSystemFactoryDictationSystemEnum.POWERSCRIBE.getLabel();
	}

	@Override
	public JPanel getOptionPanel() {
		// Only the combo box is reset to the stored behavior on each call; the text fields keep
		// whatever was typed. If the stored string is not one of the three choices, a non-editable
		// JComboBox ignores it and keeps its current selection.
		mPowerScribeSynchronizationCombobox.setSelectedItem(mDictationPreferences.getPowerScribeSynchronizationBehavior());
		// The same field and button objects go into every new card, and Swing moves a component to
		// its latest parent, so only the most recently returned panel shows them.
		return createPowerScribeCard(mPowerScribeApplicationPath, mPowerScribeExchangeFolder,
				mPowerScribeBrowseExchangeFolderButton, mPowerScribeBrowseAppPathButton,
				mPowerScribeSynchronizationCombobox);
	}

	@Override
	public void setEnabled(boolean enabled){
		mPowerScribeApplicationPath.setEnabled(enabled);
		mPowerScribeExchangeFolder.setEnabled(enabled);
		mPowerScribeBrowseAppPathButton.setEnabled(enabled);
		mPowerScribeBrowseExchangeFolderButton.setEnabled(enabled);
		mPowerScribeSynchronizationCombobox.setEnabled(enabled);
	}

	@Override
	public boolean settingsHaveChanged() {
		boolean hasChanged = false;

		// Can be null if nothing is selected; equalsIgnoreCase(null) is false, so that case counts
		// as changed.
		String powerScribeSynchronizationBehavior = (String) mPowerScribeSynchronizationCombobox.getSelectedItem();

		// Comparisons ignore case, so changing only letter case, as from C:\App to c:\app, reports
		// no change; once one field differs the later || terms are skipped.
		hasChanged |= !mDictationPreferences.getPowerScribeAppPath().equalsIgnoreCase(mPowerScribeApplicationPath.getText());
		hasChanged = hasChanged || !mDictationPreferences.getPowerScribeExchangePath().equalsIgnoreCase(mPowerScribeExchangeFolder.getText());
		hasChanged = hasChanged || !mDictationPreferences.getPowerScribeSynchronizationBehavior().equalsIgnoreCase(powerScribeSynchronizationBehavior);

		return hasChanged;
	}

	@Override
	public void savePreferences() {
		// Writes all three values whether or not settingsHaveChanged found a difference.
		mDictationPreferences.savePowerScribeApplicationPath(mPowerScribeApplicationPath.getText());
		mDictationPreferences.savePowerScribeExchangePath(mPowerScribeExchangeFolder.getText());
		mDictationPreferences.setPowerScribeSynchronizationBehavior((String) mPowerScribeSynchronizationCombobox.getSelectedItem());
	}

	@Override
	public void addToDictationSystemFactoryParameters(
			DictationSystemPreferenceParameters factoryArguments) {
		// Reads the widgets directly, so the parameters reflect what is on screen even before
		// savePreferences is called.
		factoryArguments.setPowerScribeApplicationPath(mPowerScribeApplicationPath.getText());
		factoryArguments.setPowerScribeExchangeFolder(mPowerScribeExchangeFolder.getText());
		factoryArguments.setPowerScribeSynchronizationBehavior((String) mPowerScribeSynchronizationCombobox.getSelectedItem());
	}

	/**
	 * Public and static so other panels can build the same list. The Vector order fixes the
	 * display order, and the new combo box starts with the first entry, automatic synchronization,
	 * selected.
	 */
	public static JComboBox createPowerScribeSynchronizationBehaviorList() {
		Vector<String> synchronizationOptions = new Vector<String>();
		synchronizationOptions.add(AUTOMATIC_SYNCHRONIZATION_BEHAVIOR);
		synchronizationOptions.add(SEMI_AUTOMATIC_SYNCHRONIZATION_BEHAVIOR);
		synchronizationOptions.add(MANUAL_SYNCHRONIZATION_BEHAVIOR);
		JComboBox synchronizationList = new JComboBox(synchronizationOptions);
		return synchronizationList;
	}

	/**
	 * Rows 0 and 1 hold a label, text field and Browse button, row 2 the synchronization row and
	 * row 3 the glue; the text fields get horizontal weight 1 so they absorb extra width.
	 */
	private static JPanel createPowerScribeCard(JTextField applicationPath, JTextField exchangeFolder,
			JButton browseExchangeButton, JButton browseApplicationButton, JComboBox synchronizationList) {
		JLabel applicationPathLabel = new JLabel("Application path :");
		JLabel exchangeFolderLabel = new JLabel("Exchange folder :");
		JLabel synchronizationLabel = new JLabel("Synchronization :");

		JPanel panel = new JPanel(new GridBagLayout());

		browseApplicationButton.addActionListener(DictationSystemPreferenceEditorUtilities.createApplicationBrowseListener(panel, applicationPath));
		browseExchangeButton.addActionListener(DictationSystemPreferenceEditorUtilities.createExchangeFolderListener(panel, exchangeFolder));

		int gridY = 0;
		GridBagBuilder gb = new GridBagBuilder().setInsets(5, 5, 5, 5);
		panel.add(applicationPathLabel, gb.setLocation(0, gridY).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		panel.add(applicationPath, gb.setLocation(1, gridY).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		panel.add(browseApplicationButton, gb.setLocation(2, gridY++).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		panel.add(exchangeFolderLabel, gb.setLocation(0, gridY).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		panel.add(exchangeFolder, gb.setLocation(1, gridY).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		panel.add(browseExchangeButton, gb.setLocation(2, gridY++).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());

		// Called with gridY 2, the helper fills row 2 and returns 3, where the glue goes.
		gridY = addPowerScribeTemplateComponents(synchronizationList, synchronizationLabel, panel, gridY, gb);

		// Vertical weight 1 gives the glue all spare height, keeping the rows packed at the top.
		panel.add(Box.createVerticalGlue(), gb.setLocation(0, gridY).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.VERTICAL, 0, 1).getConstraints());

		return panel;
	}

	/**
	 * Builds a panel holding only the synchronization row, with its own label text, for a
	 * caller-supplied combo box such as one from createPowerScribeSynchronizationBehaviorList.
	 */
	public static JPanel buildPowerScribeTemplatePanel(JComboBox synchronizationBox) {
		int gridY = 0;
		GridBagBuilder gb = new GridBagBuilder().setInsets(5, 5, 5, 5);
		JPanel templatePanel = new JPanel(new GridBagLayout());
		JLabel synchronizationLabel = new JLabel("PowerScribe synchronization :");
		gridY = addPowerScribeTemplateComponents(synchronizationBox, synchronizationLabel, templatePanel, gridY, gb);

		templatePanel.add(Box.createVerticalGlue(), gb.setLocation(0, gridY).setAnchor(GridBagConstraints.NORTHWEST)
				.setFill(GridBagConstraints.VERTICAL, 0, 1).getConstraints());

		return templatePanel;
	}

	private static int addPowerScribeTemplateComponents(JComboBox synchronizationBox, JLabel synchronizationLabel,
			JPanel panel, int gridY, GridBagBuilder gb) {
		panel.add(synchronizationLabel, gb.setLocation(0, gridY).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		panel.add(synchronizationBox, gb.setLocation(1, gridY).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		// The empty panel fills column 2 so this row lines up with the rows that have a Browse
		// button.
		panel.add(new JPanel(), gb.setLocation(2, gridY++).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		return gridY;
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences() {
		return null;
	}
}
