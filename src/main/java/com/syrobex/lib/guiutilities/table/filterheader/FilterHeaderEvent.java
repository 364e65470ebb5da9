/*
 * Carries one column and its new filter values from a header editor to FilterHeader, which updates
 * that column's header value and then hands the same event to its own listeners.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public class FilterHeaderEvent {
    private final GenericTableColumn mColumn;
    private final List mFilterValues;

    public FilterHeaderEvent(GenericTableColumn column, List filterValues) {
        mColumn = column;
        mFilterValues = CollectionUtilities.finalList(filterValues);
    }

    public GenericTableColumn getColumn() {
        return mColumn;
    }

    public List getFilterValues() {
        return mFilterValues;
    }

}
