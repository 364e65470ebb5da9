/*
 * Edits the bidirectional PowerScribe preferences: one service URL field and two checkboxes backed
 * by a shared DictationSystemPreferences object. getOptionPanel reloads the widgets from the
 * stored values, lays them out, and attaches live URL validation with an error label.
 * settingsHaveChanged compares the widgets with the stored values, and savePreferences writes all
 * three back. validatePreferences applies the same URL rules as the live validator. Only the URL
 * is copied into the factory parameters.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Dialog.ValidatorUtils;
import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BiDirectionalPowerScribePreferenceEditor implements DictationSystemPreferenceEditor {

    /**
     * Field name inserted into validation messages, e.g. "The hostname must end with /.". Both the
     * live validator and validatePreferences use it, so they report identical text.
     */
    private static final String HOSTNAME_FIELD_NAME = "hostname";
    /**
     * Stored preferences used to seed the widgets, as the baseline for change detection, and as
     * the target of savePreferences.
     */
    private final DictationSystemPreferences mDictationPreferences;

    private final JTextField mPowerScribeHostname;
    private final JCheckBox mPromptToSaveCheckBox;
    private final JCheckBox mAlwaysShowPowerScribeCheckBox;

    public BiDirectionalPowerScribePreferenceEditor(DictationSystemPreferences dictationPreferences) {
        mDictationPreferences = dictationPreferences;
        // The URL is seeded here and again in getOptionPanel. Unsaved edits in the field are
        // therefore replaced each time the panel is rebuilt.
        mPowerScribeHostname = new JTextField(mDictationPreferences.getPowerscribeServiceUrl());
        mAlwaysShowPowerScribeCheckBox = new JCheckBox("Always Show PowerScribe");
        mPromptToSaveCheckBox = new JCheckBox("Prompt to save contents on delete");
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_POWERSCRIBE.getLabel();
    }

    @Override
    public JPanel getOptionPanel() {
        // All three widgets are reloaded from the stored preferences before layout, so a rebuilt
        // panel shows saved values rather than earlier edits.
        mAlwaysShowPowerScribeCheckBox.setSelected(mDictationPreferences.alwaysShowPowerScribe());
        mPromptToSaveCheckBox.setSelected(mDictationPreferences.powerScribePromptToSave());
        mPowerScribeHostname.setText(mDictationPreferences.getPowerscribeServiceUrl());
        JPanel parentsPanel = new JPanel(new GridBagLayout());
        GridBagBuilder gbhWorklistsPanel = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // row advances once per grid row: 0 hostname, 1 prompt checkbox, 2 always-show checkbox, 3
        // error label, 4 vertical glue.
        int row = 0;

        parentsPanel.add(new JLabel("Hostname :"), gbhWorklistsPanel.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        parentsPanel.add(mPowerScribeHostname,
            gbhWorklistsPanel.setLocation(1, row++).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).
            getConstraints());

        parentsPanel.add(mPromptToSaveCheckBox, gbhWorklistsPanel.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        // Horizontal glue in column 1 takes the spare width on the checkbox rows, keeping each
        // checkbox at the left edge.
        parentsPanel.add(Box.createHorizontalGlue(), gbhWorklistsPanel.setLocation(1, row++).setAnchor(GridBagConstraints.NORTHWEST)
            .setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        parentsPanel.add(mAlwaysShowPowerScribeCheckBox, gbhWorklistsPanel.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST)
            .getConstraints());
        parentsPanel.add(Box.createHorizontalGlue(), gbhWorklistsPanel.setLocation(1, row++).setAnchor(GridBagConstraints.NORTHWEST)
            .setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        // setSize(2, 1) makes the error label span both columns, so a validation message can use
        // the full panel width instead of only the label column.
        JLabel mHostnameErrorLabel = new JLabel();
        parentsPanel.add(mHostnameErrorLabel, gbhWorklistsPanel.setLocation(0, row++).setFill(GridBagConstraints.HORIZONTAL, 1, 0)
            .setSize(2, 1).getConstraints());
        ValueValidator hostnameValidator = DictationSystemPreferenceEditorUtilities.createUrlValidator(HOSTNAME_FIELD_NAME);
        // Links the URL validator and the error label to the field through ValidatorUtils. The
        // validator returns the same message text that validatePreferences would wrap.
        ValidatorUtils.addValidator(mPowerScribeHostname, hostnameValidator, mHostnameErrorLabel);

        // Vertical glue with weighty 1 absorbs the leftover height, which pushes the rows to the
        // top.
        parentsPanel.add(Box.createVerticalGlue(),
            gbhWorklistsPanel.setLocation(0, row++).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.VERTICAL, 0, 1)
                .getConstraints());

        return parentsPanel;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPowerScribeHostname.setEnabled(enabled);
        mPromptToSaveCheckBox.setEnabled(enabled);
        mAlwaysShowPowerScribeCheckBox.setEnabled(enabled);
    }

    @Override
    public boolean settingsHaveChanged() {

        boolean settingsChanged = false;
        settingsChanged |= !(mDictationPreferences.getPowerscribeServiceUrl()).equalsIgnoreCase(mPowerScribeHostname.getText());
        settingsChanged |= mDictationPreferences.powerScribePromptToSave() != mPromptToSaveCheckBox.isSelected();
        settingsChanged |= mDictationPreferences.alwaysShowPowerScribe() != mAlwaysShowPowerScribeCheckBox.isSelected();

        return settingsChanged;
    }

    @Override
    public void savePreferences() throws DictationSystemPreferencesException {
        // The URL is stored as typed and is not validated here; validatePreferences is the
        // separate check.
        mDictationPreferences.setPowerscribeServiceUrl(mPowerScribeHostname.getText());
        mDictationPreferences.setAlwaysShowPowerScribe(mAlwaysShowPowerScribeCheckBox.isSelected());
        mDictationPreferences.setPowerScribePromptToSave(mPromptToSaveCheckBox.isSelected());
    }

    @Override
    public void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters dictationPreferenceParameters) throws DictationSystemPreferencesException {

        // Only the service URL goes into the factory parameters. The two checkbox settings are
        // saved but are not passed here.
        dictationPreferenceParameters.setPowerscribeServiceUrl(mPowerScribeHostname.getText());
    }

    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        // Returns null when the URL passes. Otherwise it wraps the first failing rule's message
        // with this editor's label.
        try {
            DictationSystemPreferenceEditorUtilities.validateUrl(mPowerScribeHostname.getText(), HOSTNAME_FIELD_NAME);
            return null;
        } catch (DictationSystemPreferencesException e) {
            return new InvalidPreferencesMetadata(getName(), e.getMessage());
        }
    }

}
