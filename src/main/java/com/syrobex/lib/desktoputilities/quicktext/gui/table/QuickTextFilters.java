/*
 * Sets up the header filters for the quick text table's columns: NAME and SHORTCUT get text-field
 * filters, and every other column gets an empty filter. configureFilters then binds one filter per
 * column to a table and returns the resulting column-to-filter map.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.filtering.gui.FilterConfigurator;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QuickTextFilters extends AbstractWorklistTableFilters {

    private static final List ALL_HEADER_FILTERABLE_COLUMNS =
        CollectionUtilities.finalList(new GenericTableColumn[] { QuickTextColumn.NAME, QuickTextColumn.SHORTCUT });
    private final List mColumns;

    public QuickTextFilters(List columns) {
        super(new ColumnFilterValueConverterMap());

        // Copied so that later changes to the caller's list cannot change which filters exist or
        // their order.
        mColumns = ImmutableList.copyOf(columns);

        for (GenericTableColumn column : (List<GenericTableColumn>) mColumns) {
            // SCOPE is not in this list, so it gets no text field in the header; QuickTextTable
            // sets its content from code.
            if (ALL_HEADER_FILTERABLE_COLUMNS.contains(column)) {
                addTextFieldFilter(column, CollectionUtilities.finalList(new Integer[] { 40 }));
            } else {
                addEmptyFieldFilter(column);
            }
        }
    }

    public Map configureFilters(QuickTextTable table) {
        FilterConfigurator regularFilterConfigurator = new FilterConfigurator(table, this, Collections.emptySet());

        // Filters are added in the same column order that the constructor used to create them.
        for (GenericTableColumn column : (List<GenericTableColumn>) mColumns) {
            regularFilterConfigurator.addFilter(column);
        }

        return regularFilterConfigurator.finish();
    }
}
