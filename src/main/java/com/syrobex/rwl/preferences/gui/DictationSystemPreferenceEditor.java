/*
 * Contract for a per-dictation-system preference editor: it supplies a display name and a Swing
 * panel, reports unsaved edits, toggles input, validates, saves, and copies its values into
 * factory parameters.
 */
package com.syrobex.rwl.preferences.gui;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;

import javax.swing.JPanel;

public interface DictationSystemPreferenceEditor {
    String getName();

    JPanel getOptionPanel();

    boolean settingsHaveChanged();

    void setEnabled(boolean enabled);

    void savePreferences() throws DictationSystemPreferencesException;

    void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters parameters) throws DictationSystemPreferencesException;

    InvalidPreferencesMetadata validatePreferences();
}
