package com.syrobex.lib.guiutilities.localization;

/**
 * Interface for objects to be shown in LocalizedComboBoxes
 */
public interface LocalizedObject {
    /**
     * Text shown for this object in the combo box list.
     */
    public String getUiString();
}
