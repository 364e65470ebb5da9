/*
 * A value object for a set of table filter definitions that are applied together. The constructor
 * and the getter each copy the set, so neither the caller's set nor a returned set can change the
 * one held here. Equality and the hash code follow the set's contents.
 */
package com.syrobex.lib.desktoputilities.filtering;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CombinedTableFilterDefinition
{
	private final Set mTableFilters;

	private CombinedTableFilterDefinition(Set<TableFilterDefinition> pTableFilters)
	{
		mTableFilters = new HashSet<TableFilterDefinition>(pTableFilters);
	}

	public Set getTableFilters()
	{
		return new HashSet(mTableFilters);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mTableFilters == null) ? 0 : mTableFilters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object pObj)
	{
		if (this == pObj)
		{
			return true;
		}
		if (pObj == null)
		{
			return false;
		}
		if (getClass() != pObj.getClass())
		{
			return false;
		}
		CombinedTableFilterDefinition other = (CombinedTableFilterDefinition) pObj;
		if (mTableFilters == null)
		{
			if (other.mTableFilters != null)
			{
				return false;
			}
		}
		else if (!mTableFilters.equals(other.mTableFilters))
		{
			return false;
		}
		return true;
	}

	public static CombinedTableFilterDefinition create(Set<TableFilterDefinition> pTableFilters)
	{
		return new CombinedTableFilterDefinition(pTableFilters);
	}

	/**
	 * Wraps the one filter in a singleton set, which create(Set) then copies into a HashSet.
	 */
	public static CombinedTableFilterDefinition create(TableFilterDefinition pTableFilter)
	{
		return create(Collections.singleton(pTableFilter));
	}
}
