/*
 * Implements each of the four FilterManagerListener callbacks as a no-op, so a subclass overrides
 * only the events it needs.
 */
package com.syrobex.lib.desktoputilities.filtering;

import java.util.Set;

public class FilterManagerListenerAdapter implements FilterManagerListener
{
	@Override
	public void filterAdded(TableFilterDefinition pTableFilterDefinition)
	{
		//empty method
	}

	@Override
	public void filterRemoved(TableFilterDefinition pTableFilterDefinition)
	{
		//empty method
	}

	@Override
	public void filterRenamed(TableFilterDefinition pOldTableFilterDefinition, TableFilterDefinition pNewTableFilterDefinition)
	{
		//empty method
	}

	@Override
	public void filtersSelected(Set<TableFilterDefinition> pTableFilterDefinitions)
	{
		//empty method
	}
}
