/*
 * Converts a column's filter value list to one string and back.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import java.util.List;

public interface FilterValueConverter {
    public String convertToString(List values);

    public List convertFromString(String values);
}
