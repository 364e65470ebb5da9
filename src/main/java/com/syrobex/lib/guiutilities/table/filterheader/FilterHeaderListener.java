/*
 * Receives filter value changes made through a column's header editor.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

public interface FilterHeaderListener {
    public void filterValueChanged(FilterHeaderEvent event);
}
