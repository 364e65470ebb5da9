package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * Maps a column filter to a single term on one attribute; multi-valued filters pack all values
 * into one operand.
 */
public class DefaultColumnFilterMatchConverter extends ColumnFilterMatchConverter
{
	private final GenericTableColumn mColumn;
	private final String mAttributeName;
	private final Operator mOperator;
	private final boolean mMultiValued;

	/**
	 * Constructs a match converter for a single column filter.
	 *
	 * @param pColumn the column filter this match converter is associated with
	 * @param pAttributeId the attribute id this will be matched against
	 * @param pOperator the operator to use in the match
	 * @param pMultiValued {@code true} iff the filter can contain multiple values
	 */
	public DefaultColumnFilterMatchConverter(GenericTableColumn pColumn, String pAttributeId, Operator pOperator, boolean pMultiValued)
	{
		mColumn = pColumn;
		mAttributeName = pAttributeId;
		mOperator = pOperator;
		mMultiValued = pMultiValued;
	}

	@Override
	public GenericTableColumn getColumn()
	{
		return mColumn;
	}

	@Override
	public ColumnFilterDefinition convertFromPreferences(Match pMatch, MatchConverterLookup pConverterLookup)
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

		Term term = clause.getTerm(0);
		// Multi-valued operands are split back in order; single-valued ones keep the raw term
		// value, even if it holds joined text.
		List values = mMultiValued ? Operator.splitOperandOrdered(term.getValue()) : Collections.singletonList(term.getValue());

		return new ColumnFilterDefinition(getColumn(), values);
	}

	@Override
	public Match convertToWireMatch(List pFilterValues, MatchConverterLookup pConverterLookup)
	{
		// Wire and preference forms are identical for this converter.
		return convertToPreferenceMatch(pFilterValues);
	}

	@Override
	public Match convertToPreferenceMatch(List pFilterValues)
	{
		Term term = getClause(pFilterValues);
		// No non-blank values gives an empty Match with no clauses, not a null.
		return term == null ? new Match() : new Match(new Clause(term));
	}

	@Override
	public boolean isContextual()
	{
		return false;
	}

	/** @return <code>null</code> if there are no non-blank filter values, otherwise the term for this filter */
	private Term getClause(List pFilterValues)
	{
		List strValues = getStringValues(pFilterValues);
		if (strValues.isEmpty())
		{
			return null;
		}

		String value;
		if (mMultiValued)
		{
			value = Operator.joinOperand(strValues);
		}
		else
		{
			// A single-valued filter with two or more non-blank values is rejected; blank and null
			// entries were already dropped, so [null, "a"] passes.
			if (strValues.size() != 1)
			{
				throw new IllegalArgumentException("Expected a single value, not " + strValues.size());
			}

			value = (String) strValues.get(0);
		}

		return new Term(mAttributeName, mOperator, value);
	}

	private static List getStringValues(List pFilterValues)
	{
		return CollectionUtilities.filter(pFilterValues, new Predicate()
		{
			@Override
			public boolean evaluate(Object pObject)
			{
				// Drops nulls and values whose string form is blank.
				return pObject != null && !StringCheck.isStringBlank(pObject.toString());
			}
		});
	}
}
