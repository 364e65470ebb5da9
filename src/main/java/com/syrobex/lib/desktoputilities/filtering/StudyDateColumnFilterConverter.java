/*
 * Translates a study-date column filter, held as a single SearchDateItem, into search Match
 * objects in two forms. For searches, convertToWireMatch builds date comparison terms on the
 * property name supplied by the MatchConverterLookup, with dates computed from the TimeProvider at
 * call time. For preferences, convertToPreferenceMatch stores only the item's id under a
 * placeholder attribute. convertFromPreferences checks that attribute and resolves the id back
 * into a ColumnFilterDefinition for the wrapped column.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Calendar;
import java.util.List;

/**
 * Converts between the STUDY_DATE column filter definition and the equivalent Match
 * object.
 */
public class StudyDateColumnFilterConverter extends ColumnFilterMatchConverter {

    /**
     * This is substituted by the correct property in the relevant {@link MatchConverterLookup}
     * implementations.
     */
    private static final String STUDY_DATE_PROPERTY_PLACEHOLDER = "[STUDY_DATE_PROPERTY]";

    private final GenericTableColumn mColumn;
    private final TimeProvider mTimeProvider;

    /**
     * @param timeProvider
     *            the TimeProvider to utilize.
     * @param column
     *            The column that this converter wraps.
     */
    public StudyDateColumnFilterConverter(final TimeProvider timeProvider, final GenericTableColumn column) {
        mColumn = column;
        mTimeProvider = timeProvider;
    }

    /**
     * The list must hold exactly one SearchDateItem. ALL_DATES yields null; OVER_30_DAYS and
     * _60_TO_90_DAYS need upper bounds and get their own builders. Every other item becomes a
     * single "property >= date" term.
     */
    @Override
    public Match convertToWireMatch(final List value, final MatchConverterLookup matchConverterLookup) {
        SearchDateItem searchDateItem = extractSearchDateItem(value);
        if (searchDateItem.equals(SearchDateItem.ALL_DATES)) {
            // No effect.
            return null;
        }
        if (searchDateItem.equals(SearchDateItem._60_TO_90_DAYS)) {
            return sixtyToNinetyDays(matchConverterLookup);
        }
        if (searchDateItem.equals(SearchDateItem.OVER_30_DAYS)) {
            return over30Days(matchConverterLookup);
        }
        // Example: LAST_7_DAYS becomes one term meaning "study date on or after now minus seven
        // days", with now taken from the TimeProvider.
        Term studyDateTerm = createTerm(matchConverterLookup.getStudyDatePropertyName(),
                Term.getValueFromDate(searchDateItem.getDate(mTimeProvider)));
        return new Match(new Clause(CollectionUtilities.<Term>finalList(studyDateTerm)));
    }

    private Match sixtyToNinetyDays(final MatchConverterLookup matchConverterLookup) {
        // Pairs an upper bound, on or before now minus 60 days (inclusive), with a lower bound, on
        // or after now minus 90 days. Both terms sit in one Clause.
        Term sixty = createOverXDaysInclusive(matchConverterLookup.getStudyDatePropertyName(),
                Term.getValueFromDate(SearchDateItem.getDate(mTimeProvider, Calendar.DAY_OF_YEAR, -60)));
        Term ninety =
                createTerm(matchConverterLookup.getStudyDatePropertyName(),
                        Term.getValueFromDate(SearchDateItem.getDate(mTimeProvider, Calendar.DAY_OF_YEAR, -90)));
        return new Match(new Clause(CollectionUtilities.<Term>finalList(sixty, ninety)));
    }

    private Match over30Days(final MatchConverterLookup matchConverterLookup) {
        // Uses a strict "less than" on now minus 30 days, the opposite side of the ">=" bound that
        // LAST_30_DAYS uses.
        Term overThirty = createOverXDays(matchConverterLookup.getStudyDatePropertyName(),
                Term.getValueFromDate(SearchDateItem.getDate(mTimeProvider, Calendar.DAY_OF_YEAR, -30)));
        return new Match(new Clause(CollectionUtilities.<Term>finalList(overThirty)));
    }

    @Override
    public Match convertToPreferenceMatch(final List value) {
        SearchDateItem searchDateItem = extractSearchDateItem(value);
        Term studyDateTerm = createTerm(STUDY_DATE_PROPERTY_PLACEHOLDER, searchDateItem.getId());
        return new Match(new Clause(CollectionUtilities.<Term>finalList(studyDateTerm)));
    }

    @Override
    public ColumnFilterDefinition convertFromPreferences(final Match studyDateMatch,
            final MatchConverterLookup matchConverterLookup) {
        Term studyDateTerm = getAndAssertSingleTerm(studyDateMatch);
        // Only the placeholder attribute written by convertToPreferenceMatch is accepted; any
        // other attribute is rejected here, before resolveId runs.
        if (!studyDateTerm.getAttribute().equals(STUDY_DATE_PROPERTY_PLACEHOLDER)) {
            throw new IllegalArgumentException("Unsupported term for the study date filter: " + studyDateTerm);
        }
        // resolveId throws a RuntimeException for an id that matches no SearchDateItem.
        SearchDateItem searchDateItem = SearchDateItem.resolveId(studyDateTerm.getValue());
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

    private static SearchDateItem extractSearchDateItem(final List value) {
        // Empty and multi-value lists are both rejected; a study date filter is always exactly one
        // choice.
        if (value.size() != 1) {
            throw new IllegalArgumentException("STUDY DATE filter can only process one value. Got: " + value);
        }

        Object searchDateItem = value.get(0);
        if (!(searchDateItem instanceof SearchDateItem)) {
            throw new IllegalArgumentException("Does not know how to convert class to study date value: "
                    + searchDateItem.getClass());
        }
        return (SearchDateItem) searchDateItem;
    }

    private static Term createTerm(final String attribute, final String value) {
        // Lower bounds use ">=". The two helpers below give the strict "<" and the inclusive "<="
        // upper bounds.
        return new Term(attribute, Operator.GREATEREQUAL, value);
    }

    private static Term createOverXDays(final String attribute, final String value) {
        return new Term(attribute, Operator.LESS, value);
    }

    private static Term createOverXDaysInclusive(final String attribute, final String value) {
        return new Term(attribute, Operator.LESSEQUAL, value);
    }
}
