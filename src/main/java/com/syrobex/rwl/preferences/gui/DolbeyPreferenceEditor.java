/*
 * Edits two Dolbey settings, the application path and the exchange folder, as text fields filled
 * from the stored preferences when the editor is built. getOptionPanel lays the fields out with a
 * browse button each, and wires each button to a listener from
 * DictationSystemPreferenceEditorUtilities that receives the panel and the field it fills.
 * settingsHaveChanged compares the field text with the stored values, and savePreferences writes
 * the text back. addToDictationSystemFactoryParameters passes the current field text, saved or
 * not, to a parameters object.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DolbeyPreferenceEditor implements DictationSystemPreferenceEditor {
    /**
     * Supplies the initial field values and receives the values from savePreferences. It is read
     * again on every change check.
     */
    private final DictationSystemPreferences mDictationPreferences;
    private final JTextField mDolbeyApplicationPath;
    private final JTextField mDolbeyExchangeFolder;
    private final JButton mDolbeyBrowseExchangeFolderButton;
    private final JButton mDolbeyBrowseAppPathButton;

    public DolbeyPreferenceEditor(DictationSystemPreferences preferences) {
        mDictationPreferences = preferences;

        // The text is read only once, here, so later changes to the stored path do not reach the
        // field. The column count of 5 only sets a preferred width, because the layout stretches
        // the field.
        mDolbeyApplicationPath = new JTextField(mDictationPreferences.getDolbeyApplicationPath(),
            5);
        mDolbeyExchangeFolder = new JTextField(mDictationPreferences.getDolbeyExchangePath(),
            5);

        mDolbeyBrowseExchangeFolderButton = new JButton("Browse...");
        mDolbeyBrowseAppPathButton = new JButton("Browse...");
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.DOLBEY.getLabel();
    }

    @Override
    public JPanel getOptionPanel() {
        JLabel dolbeyApplicationPathLabel = new JLabel("Dolbey application path :");
        JLabel dolbeyExchangeFolderLabel = new JLabel("Dolbey exchange folder :");
        JPanel dolbeyPanel = new JPanel(new GridBagLayout());

        // Each listener is given the panel as well as the field it updates.
        mDolbeyBrowseAppPathButton.addActionListener(
            DictationSystemPreferenceEditorUtilities.createApplicationBrowseListener(dolbeyPanel,
                mDolbeyApplicationPath));
        mDolbeyBrowseExchangeFolderButton.addActionListener(
            DictationSystemPreferenceEditorUtilities.createExchangeFolderListener(dolbeyPanel,
                mDolbeyExchangeFolder));

        // One builder serves every add below. Each call sets the location and anchor again before
        // taking its constraints.
        GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets(5, 5, 5, 5);
        dolbeyPanel.add(dolbeyApplicationPathLabel,
            gridBagBuilder.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        // Only the text fields get horizontal fill with an x weight of 1.0. Column 1 therefore
        // takes any extra width, while the labels and buttons keep their natural size.
        dolbeyPanel.add(mDolbeyApplicationPath,
            gridBagBuilder.setLocation(1, 0).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        dolbeyPanel.add(mDolbeyBrowseAppPathButton,
            gridBagBuilder.setLocation(2, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        dolbeyPanel.add(dolbeyExchangeFolderLabel,
            gridBagBuilder.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        dolbeyPanel.add(mDolbeyExchangeFolder,
            gridBagBuilder.setLocation(1, 1).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        dolbeyPanel.add(mDolbeyBrowseExchangeFolderButton,
            gridBagBuilder.setLocation(2, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        // The glue in row 2 has a y weight of 1.0, so it takes all extra height and keeps both
        // rows at the top.
        dolbeyPanel.add(Box.createVerticalGlue(),
            gridBagBuilder.setLocation(0, 2).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.BOTH, 0.0, 1.0).getConstraints());

        return dolbeyPanel;
    }
    
    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mDolbeyBrowseAppPathButton.setEnabled(enabled);
        mDolbeyBrowseExchangeFolderButton.setEnabled(enabled);
        mDolbeyApplicationPath.setEnabled(enabled);
        mDolbeyExchangeFolder.setEnabled(enabled);
    }

    @Override
    public boolean settingsHaveChanged() {
        boolean preferencesChanged = false;
        // The comparison ignores case. A stored "C:\Dolbey" against field text "c:\dolbey" counts
        // as unchanged.
        preferencesChanged |= !mDictationPreferences.getDolbeyApplicationPath().equalsIgnoreCase(
            mDolbeyApplicationPath.getText());
        // If the first path already differs, the short-circuit skips the second comparison.
        preferencesChanged = preferencesChanged || !mDictationPreferences.getDolbeyExchangePath().equalsIgnoreCase(
            mDolbeyExchangeFolder.getText());

        return preferencesChanged;
    }

    @Override
    public void savePreferences() {
        mDictationPreferences.saveDolbeyApplicationPath(mDolbeyApplicationPath.getText());
        mDictationPreferences.saveDolbeyExchangePath(mDolbeyExchangeFolder.getText());
    }

    @Override
    public void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters dictationParameters) {
        // The paths come from the live field text. The postfix identifiers come from the stored
        // preferences, because this editor has no control for them.
        dictationParameters.setDolbeyApplicationPath(mDolbeyApplicationPath.getText());
        dictationParameters.setDolbeyExchangeFolder(mDolbeyExchangeFolder.getText());
        dictationParameters.setDolbeyPostFixIdentifiers(mDictationPreferences.getDolbeyPostFixIdentifiers());
    }
}
