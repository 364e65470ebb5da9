/*
 * Converts the last-dictated-date column filter, selected as a single SearchDateItem, into a query
 * match that sets a lower bound on the recording date, and into a preference match that stores
 * only the item's id. Restoring from preferences resolves that id back to the item, so the actual
 * date is worked out again from the TimeProvider each time a wire match is built. ALL_DATES is not
 * unbounded on the wire: it becomes a bound a configured number of hours before the current time.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LastDictatedDateColumnFilterConverter extends ColumnFilterMatchConverter {

	private final GenericTableColumn mColumn;
	private final TimeProvider mTimeProvider;
	/**
	 * The cap used for ALL_DATES, in hours; it is cast to int and negated when the bound is
	 * computed.
	 */
	private final long mLastDictatedDateTimeMaxInHours;

	public LastDictatedDateColumnFilterConverter(
		TimeProvider timeProvider,
		GenericTableColumn column,
		long lastDictatedDateTimeConstraintInHours
	) {
		mColumn = column;
		mTimeProvider = timeProvider;
		mLastDictatedDateTimeMaxInHours = lastDictatedDateTimeConstraintInHours;
	}

	@Override
	public Match convertToWireMatch(List selectedObjects, MatchConverterLookup matchConverterLookup) {
		SearchDateItem searchDateItem = extractSearchDateItem(selectedObjects);

		Date lowerDateLimit;
		if (searchDateItem.equals(SearchDateItem.ALL_DATES)) {
			// ALL_DATES asks SearchDateItem for a date shifted by minus the cap in the HOUR_OF_DAY
			// field; with a cap of 72 the bound is 72 hours before the provider's current time.
			lowerDateLimit = SearchDateItem.getDate(mTimeProvider, Calendar.HOUR_OF_DAY, -(int) mLastDictatedDateTimeMaxInHours);
		} else {
			// Every other item computes its own bound from the same time provider.
			lowerDateLimit = searchDateItem.getDate(mTimeProvider);
		}
		// The bound date goes into one lower-bound recording-date term, which becomes the only
		// condition of the match.
		Term term = WorklistSearchUtilities.buildLowerBoundRecordingDateContainsTerm(lowerDateLimit);
		return new Match(new Clause(CollectionUtilities.finalList(new Term[]{term})));
	}

	@Override
	public Match convertToPreferenceMatch(List selectedObjects) {
		SearchDateItem searchDateItem = extractSearchDateItem(selectedObjects);
		// The string overload of the same builder stores the item id rather than a date, so no
		// absolute time is saved.
		Term term = createTerm(searchDateItem.getId());
		return new Match(new Clause(CollectionUtilities.finalList(new Term[]{term})));
	}

	@Override
	public ColumnFilterDefinition convertFromPreferences(Match match, MatchConverterLookup matchConverterLookup) {
		Term clauseTerm = getAndAssertSingleTerm(match);
		// The stored term's value is taken as the item id; its attribute and operator are not
		// checked.
		SearchDateItem searchDateItem = SearchDateItem.resolveId(clauseTerm.getValue());
		return new ColumnFilterDefinition(getColumn(), searchDateItem);
	}

	@Override
	public boolean isContextual() {
		return true;
	}

	@Override
	public GenericTableColumn getColumn() {
		return mColumn;
	}

	/**
	 * Exactly one SearchDateItem is accepted; an empty list, several values or another type all
	 * throw IllegalArgumentException.
	 */
	private static SearchDateItem extractSearchDateItem(List selectedObjects) {
		if (selectedObjects.size() != 1) {
			throw new IllegalArgumentException("LAST DICTATED DATE filter can only process one value. Got: " + selectedObjects);
		}
		Object selectedObject = selectedObjects.get(0);
		if (!(selectedObject instanceof SearchDateItem)) {
			throw new IllegalArgumentException("Does not know how to convert class to last dictated date value: " + selectedObject.getClass());
		}
		return (SearchDateItem) selectedObject;
	}

	private static Term createTerm(String searchDateItemId) {
		return WorklistSearchUtilities.buildLowerBoundRecordingDateContainsTerm(searchDateItemId);
	}
}
