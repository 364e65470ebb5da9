/*
 * Checks two column filter converters. PatientAgeColumnFilterConverter turns an age choice into
 * one term on ComputedPatientAge, and reads it back from a stored preference match.
 * StateColumnFilterMatchConverter turns a worklist order state into one EXACTLYIN term over
 * lock-state names. Choices a converter does not accept raise IllegalArgumentException.
 */
package com.syrobex.rwl.todo.filtering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.util.WorklistOrderState;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The worklist's column filters turn the chosen values into the match sent to the PACS, and into
 * the one kept in the preferences.
 */
class WorklistColumnFiltersTest {

    /**
     * Columns built from this test class and a name, used only to construct the converters.
     */
    private static final GenericTableColumn AGE = GenericTableColumn.create(WorklistColumnFiltersTest.class, "AGE");
    private static final GenericTableColumn STATE = GenericTableColumn.create(WorklistColumnFiltersTest.class, "STATE");

    /**
     * Asserts that the match has one clause holding one term, and returns that term.
     */
    private static Term singleTerm(Match match) {
        assertEquals(1, match.getNumberOfClauses());
        assertEquals(1, match.getClause(0).getNumberOfTerms());
        return match.getClause(0).getTerm(0);
    }

    @Test
    void patientAgeSplitsAtEighteenYears() {
        PatientAgeColumnFilterConverter converter = new PatientAgeColumnFilterConverter(AGE);
        // Eighteen years as 18 × 365 days of 86,400,000 ms each, ignoring leap days:
        // 567,648,000,000 ms, converted to wire form by Term.getValueFromLong.
        String eighteenYears = Term.getValueFromLong(Long.valueOf(18L * 365 * 86400000L));

        // Over 18 is GREATEREQUAL and under 18 is LESS on the same value, so an age of exactly 18
        // years falls on the over side.
        Term over = singleTerm(converter.convertToWireMatch(List.of(SearchDateItem.OVER_18_YEARS), null));
        assertEquals(WorklistScheduledProcedureStep.ComputedPatientAge.getName(), over.getAttribute());
        assertEquals(Operator.GREATEREQUAL, over.getOperator());
        assertEquals(eighteenYears, over.getValue());

        Term under = singleTerm(converter.convertToWireMatch(List.of(SearchDateItem.UNDER_18_YEARS), null));
        assertEquals(Operator.LESS, under.getOperator());
        assertEquals(eighteenYears, under.getValue());

        // All ages yields no match, meaning no restriction. A date choice such as LAST_YEAR is
        // refused, and so is a list of two choices.
        assertNull(converter.convertToWireMatch(List.of(SearchDateItem.ALL_AGES), null));
        assertThrows(IllegalArgumentException.class,
                () -> converter.convertToWireMatch(List.of(SearchDateItem.LAST_YEAR), null));
        assertThrows(IllegalArgumentException.class,
                () -> converter.convertToWireMatch(List.of(SearchDateItem.OVER_18_YEARS, SearchDateItem.ALL_AGES), null));
    }

    @Test
    void patientAgeFilterComesBackFromThePreferences() {
        PatientAgeColumnFilterConverter converter = new PatientAgeColumnFilterConverter(AGE);
        // The stored preference match must come back as the same single choice.
        Match stored = converter.convertToPreferenceMatch(List.of(SearchDateItem.UNDER_18_YEARS));

        assertEquals(List.of(SearchDateItem.UNDER_18_YEARS), converter.convertFromPreferences(stored, null).getFilterValues());
        // A stored match on another attribute is refused.
        Match foreign = new Match(new DataModels.SearchFramework.Clause(new Term("OtherProperty", Operator.EQUALS, "x")));
        assertThrows(IllegalArgumentException.class, () -> converter.convertFromPreferences(foreign, null));
    }

    @Test
    void stateFilterMatchesTheLockStatesOfTheChosenState() {
        StateColumnFilterMatchConverter converter = new StateColumnFilterMatchConverter(STATE);

        // Long-term parked matches two lock states, dictate-parked and addendum-parked, joined
        // into one operand by Operator.joinOperand.
        Term parked = singleTerm(converter.convertToWireMatch(List.of(WorklistOrderState.LONG_TERM_PARKED), null));
        assertEquals(WorklistRequestedProcedure.LockState.getName(), parked.getAttribute());
        assertEquals(Operator.EXACTLYIN, parked.getOperator());
        assertEquals(Operator.joinOperand(List.of("dictate-parked", "addendum-parked")), parked.getValue());
        // The preference match uses the same value form; RESERVED becomes dictate-reserved alone.
        assertEquals(Operator.joinOperand(List.of("dictate-reserved")),
                singleTerm(converter.convertToPreferenceMatch(List.of(WorklistOrderState.RESERVED))).getValue());

        // TO_READ is refused, and so is a raw lock-state string passed in place of a
        // WorklistOrderState.
        assertThrows(IllegalArgumentException.class,
                () -> converter.convertToWireMatch(List.of(WorklistOrderState.TO_READ), null));
        assertThrows(IllegalArgumentException.class, () -> converter.convertToWireMatch(List.of("dictate-parked"), null));
    }
}
