package com.syrobex.lib.guiutilities.table.filtering;

import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderListener;

import java.util.Set;

/** An interface for tables supporting the FilterState. */
public interface FilterableTable {

    /**
     * Returns the set of all active filters corresponding to filtered columns. Column indexes here
     * match the column index (considering rearrangement and invisible columns) visually visible in
     * the table. Note Keys for each filter entry here are Integer corresponding to column index and
     * values are non-empty List of filter values.
     */
    Set getColumnFilterValues();


    /**
     * Expects the same entry form that getColumnFilterValues returns.
     */
    void setColumnFilterValues(Set aFilters);


    void addFilterHeaderListener(FilterHeaderListener aFilterHeaderListener);

}
