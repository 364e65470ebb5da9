package com.syrobex.lib.guiutilities.table.filterheader;

import java.util.Map;

/**
 * Provides the list of values that the filter can filter by.
 */

public interface ValueChooserFilterProvider
{
    /**
    * Returns all values and descriptions that can be chosen from.
    * 
    * @return a map keyed with the values 
    */
public Map getValueLabelMap();

    /**
     * Returns whether the user should be allowed to select a filter.
     */
    public boolean isFilteringEnabled();

}
