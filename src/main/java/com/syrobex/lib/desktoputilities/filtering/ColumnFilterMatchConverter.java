/*
 * Converts one table column's filter definitions to and from search-framework Match objects. Each
 * of the three FilterDefinitionMatchConverter methods first checks that the given name equals the
 * identifier of getColumn(), then delegates to an abstract conversion that a subclass supplies.
 * The two builders cast to ColumnFilterDefinition and pass on only its filter values.
 * getAndAssertSingleTerm is a shared helper for reading back matches that hold a single term.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.FilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.FilterDefinitionMatchConverter;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public abstract class ColumnFilterMatchConverter implements FilterDefinitionMatchConverter
{
	public abstract GenericTableColumn getColumn();

	public abstract Match convertToWireMatch(List pFilterValues, MatchConverterLookup pConverterLookup);

	public abstract Match convertToPreferenceMatch(List pFilterValues);

	public abstract ColumnFilterDefinition convertFromPreferences(Match pMatch, MatchConverterLookup pConverterLookup);

	public abstract boolean isContextual();

	@Override
	public Match buildWireMatch(FilterDefinition pFilterDefinition, MatchConverterLookup pMatchConverterLookup)
	{
		verifyColumnName(pFilterDefinition.getName());

		// The name check runs first, so a definition for another column is rejected with
		// IllegalArgumentException before this cast. A definition of another type whose name
		// matches fails here with ClassCastException.
		ColumnFilterDefinition columnFilterDefinition = (ColumnFilterDefinition) pFilterDefinition;
		return convertToWireMatch(columnFilterDefinition.getFilterValues(), pMatchConverterLookup);
	}

	@Override
	public Match buildPreferenceMatch(FilterDefinition pFilterDefinition)
	{
		verifyColumnName(pFilterDefinition.getName());

		ColumnFilterDefinition columnFilterDefinition = (ColumnFilterDefinition) pFilterDefinition;
		return convertToPreferenceMatch(columnFilterDefinition.getFilterValues());
	}

	@Override
	public FilterDefinition buildFilterDefinitionFromPreferences(String pColumnName, Match pMatch, MatchConverterLookup pMatchConverterLookup)
	{
		verifyColumnName(pColumnName);

		return convertFromPreferences(pMatch, pMatchConverterLookup);
	}

	/**
	 * The comparison uses equals on the column identifier, so a null name never matches and throws
	 * IllegalArgumentException.
	 */
	private void verifyColumnName(String pColumnName)
	{
		if (!getColumn().getIdentifier().equals(pColumnName))
		{
			throw new IllegalArgumentException("Expected column " + getColumn() + " not " + pColumnName);
		}
	}

	/**
	 * Rejects a match with zero or several clauses, and a clause with zero or several terms. For
	 * example, one clause holding two terms throws "Clause must have a single term."
	 */
	public static Term getAndAssertSingleTerm(Match pMatch)
	{
		if (pMatch.getClauseList().size() != 1)
		{
			throw new IllegalArgumentException("Match expression must have a single clause.");
		}

		Clause clause = pMatch.getClause(0);
		if (clause.getTermList().size() != 1)
		{
			throw new IllegalArgumentException("Clause must have a single term.");
		}

		return clause.getTerm(0);
	}
}
