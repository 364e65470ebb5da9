package com.syrobex.rwl.todo.filtering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The worklist's column filters turn the chosen values into the match sent to the PACS, and into
 * the one kept in the preferences.
 */
class WorklistColumnFiltersTest {

    private static final GenericTableColumn AGE = GenericTableColumn.create(WorklistColumnFiltersTest.class, "AGE");

    private static Term singleTerm(Match match) {
        assertEquals(1, match.getNumberOfClauses());
        assertEquals(1, match.getClause(0).getNumberOfTerms());
        return match.getClause(0).getTerm(0);
    }

    @Test
    void patientAgeSplitsAtEighteenYears() {
        PatientAgeColumnFilterConverter converter = new PatientAgeColumnFilterConverter(AGE);
        String eighteenYears = Term.getValueFromLong(Long.valueOf(18L * 365 * 86400000L));

        Term over = singleTerm(converter.convertToWireMatch(List.of(SearchDateItem.OVER_18_YEARS), null));
        assertEquals(WorklistScheduledProcedureStep.ComputedPatientAge.getName(), over.getAttribute());
        assertEquals(Operator.GREATEREQUAL, over.getOperator());
        assertEquals(eighteenYears, over.getValue());

        Term under = singleTerm(converter.convertToWireMatch(List.of(SearchDateItem.UNDER_18_YEARS), null));
        assertEquals(Operator.LESS, under.getOperator());
        assertEquals(eighteenYears, under.getValue());

        assertNull(converter.convertToWireMatch(List.of(SearchDateItem.ALL_AGES), null));
        assertThrows(IllegalArgumentException.class,
                () -> converter.convertToWireMatch(List.of(SearchDateItem.LAST_YEAR), null));
        assertThrows(IllegalArgumentException.class,
                () -> converter.convertToWireMatch(List.of(SearchDateItem.OVER_18_YEARS, SearchDateItem.ALL_AGES), null));
    }

    @Test
    void patientAgeFilterComesBackFromThePreferences() {
        PatientAgeColumnFilterConverter converter = new PatientAgeColumnFilterConverter(AGE);
        Match stored = converter.convertToPreferenceMatch(List.of(SearchDateItem.UNDER_18_YEARS));

        assertEquals(List.of(SearchDateItem.UNDER_18_YEARS), converter.convertFromPreferences(stored, null).getFilterValues());
        Match foreign = new Match(new DataModels.SearchFramework.Clause(new Term("OtherProperty", Operator.EQUALS, "x")));
        assertThrows(IllegalArgumentException.class, () -> converter.convertFromPreferences(foreign, null));
    }
}
