/*
 * Builds the header filters of the Add Word table in two steps: the constructor registers a filter
 * for each column in MModalWordColumn.values(), and configureFilters later attaches them to a
 * built table through a FilterConfigurator. MModalWordTableStructure creates the instance, and
 * MModalWordTable calls configureFilters in its own constructor.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.filtering.gui.FilterConfigurator;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Add filter headers to the Add Word table
 */
public class MModalWordFilters extends AbstractWorklistTableFilters {

    // Header filters
    private final static List ALL_HEADER_FILTERABLE_COLUMNS = CollectionUtilities.finalList(new GenericTableColumn[] {
        MModalWordColumn.WORD, MModalWordColumn.CLASS
    });

    public MModalWordFilters() {
        super(new ColumnFilterValueConverterMap() );
        for (GenericTableColumn column : (List<GenericTableColumn>)MModalWordColumn.values()) {
            // Both current columns are in the filterable list, so each gets a text field filter;
            // the empty filter branch is reached only by a column added to values() but not to
            // ALL_HEADER_FILTERABLE_COLUMNS.
            if (ALL_HEADER_FILTERABLE_COLUMNS.contains(column)) {
                addTextFieldFilter(column, CollectionUtilities.finalList(new Integer[] { 40 }));
            } else {
                addEmptyFieldFilter(column);
            }
        }
    }
    
    public Map configureFilters(MModalWordTable a_table) {
        FilterConfigurator configurator = new FilterConfigurator(a_table, this, Collections.emptySet());
        for (GenericTableColumn column : (List<GenericTableColumn>)MModalWordColumn.values()) {
            configurator.addFilter(column);
        }

        return configurator.finish();
    }
}
