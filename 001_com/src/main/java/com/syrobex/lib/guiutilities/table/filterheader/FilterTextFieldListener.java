package com.syrobex.lib.guiutilities.table.filterheader;

/**
 * Notified when a filter text field's model status changes.
 */
public interface FilterTextFieldListener {
    public void statusChanged(FilterTextField.FilterTextFieldModel model);
}
