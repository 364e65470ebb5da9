/*
 * Holds named table filter definitions, the subset currently selected, and the listeners told
 * about changes. Filters can be added, removed, renamed, found by their column filter definitions
 * or tested for existence.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;

import java.util.Set;

public interface FilterManager
{
	void addFilter(TableFilterDefinition pTableFilterDefinition);

	void selectFilters(Set<TableFilterDefinition> pTableFilterDefinitions);

	void addFilterManagerListener(FilterManagerListener pFilterManagerListener);

	void removeFilter(TableFilterDefinition pTableFilterDefinition);

	Set<TableFilterDefinition> getSelectedFilters();

	Set<TableFilterDefinition> getAllFilters();

	boolean filterExists(TableFilterDefinition pTableFilterDefinition);

	TableFilterDefinition getFilter(Set<ColumnFilterDefinition> pColumnFilterDefinitions);

	TableFilterDefinition renameFilter(TableFilterDefinition pTableFilterDefinition, String pNewName);
}
