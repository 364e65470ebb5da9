package com.syrobex.lib.preferences.gui;

import java.awt.Component;

/**
 * Interface that panes providing editing for a set of related preferences
 * should implement.  Implementations of this interface are added to a
 * {@link PreferencesDialog} to add menu listings and GUIs to the
 * PreferencesDialog.
 */
public interface PreferencePane {

    /**
     * Return the name of the pane.  This will be used to create an
     * appropriate menu entry for this pane.
     * @return The name of the pane.
     */
    String getName();

    /**
     * Initialize the pane based on the current preferences set.
     * This pane may be initialized multiple times, so implementing classes
     * should make sure to clear and reset their members when initialized.
     */
    void init();

    /**
     * Validate whether current settings in pane are valid.
     *
     * @return Validation result.
     */
    InvalidPreferencesMetadata validatePreferences();

    /**
     * Save any changes made in the pane to the appropriate list and make a call
     * to permanently store the new preference settings if necessary.
     */
    void save();

    /**
     * Return the component that should be added to the PreferencesDialog when
     * this pane is selected.
     * @return The component for this pane.
     */
    Component getComponent();
}
