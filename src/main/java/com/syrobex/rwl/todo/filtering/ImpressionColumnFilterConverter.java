/*
 * Converts the impression column filter, selected as a single SearchImpressionItem, into a query
 * match for the server and a preference match for saving, and rebuilds the selection from saved
 * preferences. For the wire, ALL_ORDERS adds no condition, WITH_IMPRESSION_DISCREPANCIES filters
 * on the impression alert flag, and WITH_IMPRESSIONS requires a non-empty impression list. Saved
 * preferences hold one term keyed by the column identifier whose value is the item id, and
 * restoring resolves that id back to the item.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public class ImpressionColumnFilterConverter extends ColumnFilterMatchConverter {
	private final GenericTableColumn mColumn;

	public ImpressionColumnFilterConverter(GenericTableColumn column) {
		mColumn = column;
	}

	@Override
	public Match convertToWireMatch(List selectedObjects, MatchConverterLookup matchConverterLookup) {
		SearchImpressionItem searchImpressionItem = extractSearchImpressionItem(selectedObjects);
		// ALL_ORDERS returns null instead of a match, so the wire side carries no term for it.
		if (searchImpressionItem.equals(SearchImpressionItem.ALL_ORDERS)) {
			return null;
		}

		Term term = createWireMatchTerm(searchImpressionItem);
		return new Match(new Clause(CollectionUtilities.finalList(new Term[]{term})));
	}

	/**
	 * The "ALL_ORDERS" filter is not written into the preferences, so it cannot be recreated from them.
	 * Only the "WITH_IMPRESSIONS" and "WITH_IMPRESSION_DISCREPANCIES" filters are written to the preferences
	 * and can be restored from them.
	 */
	@Override
	public Match convertToPreferenceMatch(List selectedObjects) {
		SearchImpressionItem searchImpressionItem = extractSearchImpressionItem(selectedObjects);
		Term term = createPreferenceMatchTerm(searchImpressionItem);
		return new Match(new Clause(CollectionUtilities.finalList(new Term[]{term})));
	}

	@Override
	public ColumnFilterDefinition convertFromPreferences(Match match, MatchConverterLookup matchConverterLookup) {
		Term clauseTerm = getAndAssertSingleTerm(match);
		// Only the term's value is used here; its attribute and operator are not checked. An
		// unknown id makes resolveId throw a RuntimeException.
		SearchImpressionItem searchImpressionItem = SearchImpressionItem.resolveId(clauseTerm.getValue());
		return new ColumnFilterDefinition(getColumn(), searchImpressionItem);
	}

	@Override
	public boolean isContextual() {
		return false;
	}

	@Override
	public GenericTableColumn getColumn() {
		return mColumn;
	}

	private static SearchImpressionItem extractSearchImpressionItem(List selectedObjects) {
		if (selectedObjects.size() != 1) {
			throw new IllegalArgumentException("IMPRESSION filter can only process one value. Got: " + selectedObjects);
		}
		Object selectedObject = selectedObjects.get(0);
		if (!(selectedObject instanceof SearchImpressionItem)) {
			throw new IllegalArgumentException("Does not know how to convert class to " +
					"SearchImpressionItem value: " + selectedObject.getClass());
		}
		return (SearchImpressionItem) selectedObject;
	}

	private static Term createWireMatchTerm(SearchImpressionItem searchImpressionItem) {
		// WITH_IMPRESSION_DISCREPANCIES matches on the alert flag being "true"; every other item
		// reaching this method, in practice WITH_IMPRESSIONS, gets the impression-list-size
		// greater than 0 term.
		if (searchImpressionItem.equals(SearchImpressionItem.WITH_IMPRESSION_DISCREPANCIES)) {
			return new Term(WorklistImpression.IsAlert.getName(), Operator.EQUALS, "true");
		}

		return new Term(WorklistOrder.ImpressionListSize.getName(),
				Operator.GREATER,
				Term.getValueFromLong(0L));
	}

	private Term createPreferenceMatchTerm(SearchImpressionItem searchImpressionItem) {
		// Because of this check, convertToPreferenceMatch with ALL_ORDERS throws
		// IllegalStateException instead of returning a match.
		if (searchImpressionItem.equals(SearchImpressionItem.ALL_ORDERS)) {
			throw new IllegalStateException("Should not save ");
		}

		// For example, WITH_IMPRESSIONS is stored as the column identifier EQUALS
		// "WITH_IMPRESSIONS", which convertFromPreferences resolves back through the value alone.
		return new Term(mColumn.getIdentifier(), Operator.EQUALS, searchImpressionItem.getId());
	}
}
