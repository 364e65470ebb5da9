/*
 * Callbacks for changes to a FilterManager's filters: addition, removal, renaming, and a new
 * selection set.
 */
package com.syrobex.lib.desktoputilities.filtering;

import java.util.Set;

public interface FilterManagerListener
{
	void filterAdded(TableFilterDefinition pTableFilterDefinition);

	void filterRemoved(TableFilterDefinition pTableFilterDefinition);

	void filtersSelected(Set<TableFilterDefinition> pTableFilterDefinitions);

	void filterRenamed(TableFilterDefinition pOldTableFilterDefinition, TableFilterDefinition pNewTableFilterDefinition);
}
