/*
 * Edits the Comdic file-exchange settings: an exchange folder with a Browse button, plus send,
 * context-change and receive file names. The constructor seeds all fields from
 * DictationSystemPreferences, and getOptionPanel lays them out in a grid. It also wires the Browse
 * button to a directory chooser that writes into the folder field. settingsHaveChanged compares
 * each field with its stored value. savePreferences writes all four values back, and
 * addToDictationSystemFactoryParameters copies the same four into factory parameters.
 * validatePreferences always returns null, so any text, including an empty string, is accepted.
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

public class ComdicPreferenceEditor implements DictationSystemPreferenceEditor {
    /**
     * Supplies the initial field values and serves as the baseline for settingsHaveChanged.
     */
    private final DictationSystemPreferences mDictationPreferences;

    private final JTextField mExchangeFolder;
    private final JButton mBrowseExchangeFolderButton;
    private final JTextField mSendFileName;
    private final JTextField mReceiveFileName;
    private final JTextField mContextChangeFileName;

    public ComdicPreferenceEditor(DictationSystemPreferences dictationPreferences) {
        mDictationPreferences = dictationPreferences;
        // A column count of 5 only sets the preferred width. The horizontal fill in getOptionPanel
        // stretches each field across the available space.
        mExchangeFolder = new JTextField(mDictationPreferences.getComdicExchangeFolder(), 5);
        mBrowseExchangeFolderButton = new JButton("Browse...");
        mSendFileName = new JTextField(mDictationPreferences.getComdicSendFileName(), 5);
        mReceiveFileName = new JTextField(mDictationPreferences.getComdicReceiveFileName(), 5);
        mContextChangeFileName = new JTextField(mDictationPreferences.getComdicContextChangeFileName(), 5);
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.COMDIC.getLabel();
    }

    @Override
    public JPanel getOptionPanel() {
        JPanel parentsPanel = new JPanel(new GridBagLayout());

        // The chooser uses this panel as its dialog parent. A chosen folder's absolute path
        // replaces the text in mExchangeFolder.
        mBrowseExchangeFolderButton.addActionListener(DictationSystemPreferenceEditorUtilities.createExchangeFolderListener(parentsPanel, mExchangeFolder));

        GridBagBuilder gbhexchangeFolderPanel = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // Grid rows: 0 exchange folder with Browse in column 2, 1 send, 2 context change, 3
        // receive, 4 vertical glue. The file-name rows leave column 2 empty.
        int row = 0;
        parentsPanel.add(new JLabel("Exchange folder :"), gbhexchangeFolderPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mExchangeFolder,
            gbhexchangeFolderPanel.setLocation(1, row).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
        parentsPanel.add(mBrowseExchangeFolderButton, gbhexchangeFolderPanel.setLocation(2, row++).setAnchor(GridBagConstraints.WEST).getConstraints());

        parentsPanel.add(new JLabel("Send filename:"), gbhexchangeFolderPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mSendFileName,
            gbhexchangeFolderPanel.setLocation(1, row++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        parentsPanel.add(new JLabel("Context change filename:"), gbhexchangeFolderPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mContextChangeFileName,
            gbhexchangeFolderPanel.setLocation(1, row++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        parentsPanel.add(new JLabel("Receive filename:"), gbhexchangeFolderPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).getConstraints());
        parentsPanel.add(mReceiveFileName,
            gbhexchangeFolderPanel.setLocation(1, row++).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        // Glue with weighty 1 takes the leftover height so the rows stay at the top. row is not
        // advanced because nothing follows.
        parentsPanel.add(Box.createVerticalGlue(), gbhexchangeFolderPanel.setLocation(0, row).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.VERTICAL, 0, 1)
            .getConstraints());

        return parentsPanel;
    }

    @Override
    public boolean settingsHaveChanged() {
        // Comparisons are exact and case-sensitive. The first differing field short-circuits the
        // remaining checks.
        return !mDictationPreferences.getComdicExchangeFolder().equals(mExchangeFolder.getText())
            || !mDictationPreferences.getComdicSendFileName().equals(mSendFileName.getText())
            || !mDictationPreferences.getComdicContextChangeFileName().equals(mContextChangeFileName.getText())
            || !mDictationPreferences.getComdicReceiveFileName().equals(mReceiveFileName.getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The Browse button is disabled along with the fields, so the folder cannot be changed
        // through the chooser either.
        mBrowseExchangeFolderButton.setEnabled(enabled);
        mExchangeFolder.setEnabled(enabled);
        mSendFileName.setEnabled(enabled);
        mContextChangeFileName.setEnabled(enabled);
        mReceiveFileName.setEnabled(enabled);
    }

    @Override
    public void savePreferences() throws DictationSystemPreferencesException {
        // Values are saved exactly as typed, with no trimming or checks.
        mDictationPreferences.saveComdicExchangeFolder(mExchangeFolder.getText());
        mDictationPreferences.saveComdicSendFileName(mSendFileName.getText());
        mDictationPreferences.saveComdicContextChangeFileName(mContextChangeFileName.getText());
        mDictationPreferences.saveComdicReceiveFileName(mReceiveFileName.getText());
    }

    @Override
    public void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters parameters) throws DictationSystemPreferencesException {
        // Passes the current field text whether or not it has been saved, so the factory sees
        // pending edits.
        parameters.setComdicExchangeFolder(mExchangeFolder.getText());
        parameters.setComdicReceiveFileName(mReceiveFileName.getText());
        parameters.setComdicContextChangeFileName(mContextChangeFileName.getText());
        parameters.setComdicSendFileName(mSendFileName.getText());
    }

    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        // Null is the "valid" result, as in the other editors, so empty folder or file names pass.
        return null; // no validation needed
    }
}
