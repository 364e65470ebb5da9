/*
 * Edits the Crescendo file-exchange settings: an exchange folder with a Browse button, plus send,
 * receive and interrupt file names. The constructor seeds all fields from
 * DictationSystemPreferences. getOptionPanel lays out label/field rows and wires the Browse button
 * to a directory chooser that fills the folder field. settingsHaveChanged compares each field with
 * the stored preference. savePreferences writes the four values back, and
 * addToDictationSystemFactoryParameters passes the same four to the factory. No validation is
 * done: validatePreferences always returns null.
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

public class CrescendoPreferenceEditor implements DictationSystemPreferenceEditor {
    /**
     * Stored preferences: the source of the initial text and the baseline compared in
     * settingsHaveChanged.
     */
    private final DictationSystemPreferences mDictationPreferences;
    private final JTextField mExchangeFolder;
    private final JButton mBrowseExchangeFolderButton;
    private final JTextField mSendFilename;
    private final JTextField mReceiveFileName;
    private final JTextField mInterruptFileName;

    public CrescendoPreferenceEditor(DictationSystemPreferences dictationPreferences) {
        mDictationPreferences = dictationPreferences;

        // Width 5 is only the preferred column count. The horizontal fill set during layout widens
        // the fields to fit the panel.
        mExchangeFolder = new JTextField(mDictationPreferences.getCrescendoExchangeFolder(), 5);
        mBrowseExchangeFolderButton = new JButton("Browse...");
        mSendFilename = new JTextField(mDictationPreferences.getCrescendoSendFileName(), 5);
        mReceiveFileName = new JTextField(mDictationPreferences.getCrescendoReceiveFileName(), 5);
        mInterruptFileName = new JTextField(mDictationPreferences.getCrescendoInterruptFileName(), 5);
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.CRESCENDO.getLabel();
    }

    @Override
    public JPanel getOptionPanel() {
        JPanel parentsPanel = new JPanel(new GridBagLayout());

        // The listener opens a directory chooser centred on this panel. On approval it replaces
        // mExchangeFolder's text with the absolute path.
        mBrowseExchangeFolderButton.addActionListener(DictationSystemPreferenceEditorUtilities.createExchangeFolderListener(parentsPanel, mExchangeFolder));

        GridBagBuilder gbhApplicationPathPanel = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // Grid rows: 0 exchange folder plus Browse in column 2, 1 send, 2 receive, 3 interrupt, 4
        // vertical glue.
        int row = 0;
        parentsPanel.add(new JLabel("Exchange folder :"), gbhApplicationPathPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mExchangeFolder,
            gbhApplicationPathPanel.setLocation(1, row).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
        parentsPanel.add(mBrowseExchangeFolderButton, gbhApplicationPathPanel.setLocation(2, row++).setAnchor(GridBagConstraints.WEST).getConstraints());

        parentsPanel.add(new JLabel("Send filename:"), gbhApplicationPathPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mSendFilename,
            gbhApplicationPathPanel.setLocation(1, row++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        parentsPanel.add(new JLabel("Receive filename:"), gbhApplicationPathPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mReceiveFileName,
            gbhApplicationPathPanel.setLocation(1, row++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        parentsPanel.add(new JLabel("Interrupt filename:"), gbhApplicationPathPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mInterruptFileName,
            gbhApplicationPathPanel.setLocation(1, row++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        // Vertical glue with weighty 1 soaks up extra height so the rows sit at the top. No row
        // follows it.
        parentsPanel.add(Box.createVerticalGlue(), gbhApplicationPathPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.VERTICAL, 0, 1)
            .getConstraints());

        return parentsPanel;
    }

    @Override
    public boolean settingsHaveChanged() {
        // Each field is compared exactly against its stored value, and evaluation stops at the
        // first mismatch. For example, a receive name that differs only in letter case counts as
        // changed.
        return !mDictationPreferences.getCrescendoExchangeFolder().equals(mExchangeFolder.getText())
            || !mDictationPreferences.getCrescendoSendFileName().equals(mSendFilename.getText())
            || !mDictationPreferences.getCrescendoReceiveFileName().equals(mReceiveFileName.getText())
            || !mDictationPreferences.getCrescendoInterruptFileName().equals(mInterruptFileName.getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the Browse button together with the folder field keeps the folder from being
        // edited by either route.
        mBrowseExchangeFolderButton.setEnabled(enabled);
        mExchangeFolder.setEnabled(enabled);
        mSendFilename.setEnabled(enabled);
        mReceiveFileName.setEnabled(enabled);
        mInterruptFileName.setEnabled(enabled);
    }

    @Override
    public void savePreferences() throws DictationSystemPreferencesException {
        // All four values are written as typed, with no trimming or checks before saving.
        mDictationPreferences.saveCrescendoExchangeFolder(mExchangeFolder.getText());
        mDictationPreferences.saveCrescendoSendFileName(mSendFilename.getText());
        mDictationPreferences.saveCrescendoReceiveFileName(mReceiveFileName.getText());
        mDictationPreferences.saveCrescendoInterruptFileName(mInterruptFileName.getText());
    }

    @Override
    public void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters parameters) throws DictationSystemPreferencesException {
        // Copies the current text, saved or not, so factory parameters reflect what is on screen.
        parameters.setCrescendoExchangeFolder(mExchangeFolder.getText());
        parameters.setCrescendoReceiveFileName(mReceiveFileName.getText());
        parameters.setCrescendoSendFileName(mSendFilename.getText());
        parameters.setCrescendoInterruptFileName(mInterruptFileName.getText());
    }

    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        // Null is the "valid" result, so empty names or folders are accepted.
        return null; // no validation needed
    }
}
