/*
 * Builds one single-column pattern filter for each table column passed to addFilter, then installs
 * them all at once in finish. Callers add columns first and call finish last. finish sets the
 * filters on the table, sets the filter header from the worklist filters' editor/renderer map, and
 * adds a filter change listener. It returns the column-to-filter map in the order the columns were
 * first added. Columns in the value chooser set get filters whose patterns are combined with OR.
 */
package com.syrobex.lib.desktoputilities.filtering.gui;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPatternFilter;
import com.syrobex.lib.guiutilities.table.filtering.MultiColumnPatternFilter.PatternCompounding;
import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableFilterUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jdesktop.swingx.decorator.Filter;

public class FilterConfigurator
{
    private final GenericTable mTable;
    private final AbstractWorklistTableFilters mFilters;
    private final Set mValueChooserColumns;
    /**
     * A LinkedHashMap keeps insertion order, so the filters array given to the table follows the
     * order of the addFilter calls.
     */
    private final Map mFilterMap;

    public FilterConfigurator(
        GenericTable table,
        AbstractWorklistTableFilters filters,
        Set valueChooserColumns)
    {
        mTable = table;
        mFilters = filters;
        mValueChooserColumns = valueChooserColumns;
        mFilterMap = new LinkedHashMap();
    }

    public void addFilter(GenericTableColumn column)
    {
        // Adding the same column again replaces its filter but keeps its first position in the
        // map.
        mFilterMap.put(column, buildPatternFilter(column));
    }

    public Map finish()
    {
        // Called once after every column has been added; filters added later are not installed on
        // the table.
        mTable.setFilters((Filter[])mFilterMap.values().toArray(new MultiColumnPatternFilter[0]));
        mTable.setFilterHeader(mFilters.getFilterHeaderEditorRendererMap());
        GenericTableFilterUtils.addFilterChangeListener(mTable, mFilterMap, null);
        return mFilterMap;
    }

    private MultiColumnPatternFilter buildPatternFilter(GenericTableColumn col)
    {
        // The filter is keyed by the column's current index in the table structure, so it matches
        // that column position only.
        final int colIndex = mTable.getStructure().getColumnIndex(col);

        if (mValueChooserColumns.contains(col)) {
            // Value chooser columns may carry several chosen patterns, and OR lets a row pass when
            // any one of them matches.
            return new MultiColumnPatternFilter(CollectionUtilities.finalSet(colIndex), PatternCompounding.OR);
        } else {
            return new MultiColumnPatternFilter(CollectionUtilities.finalSet(colIndex));
        }
    }
}
