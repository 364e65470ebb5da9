/*
 * Drives one DateClauseBuilder over three clauses: a five-day range, a range within one day, and a
 * range with both ends null. Two clauses are pending in the builder at once, so each clause's
 * range must be kept apart until its own completeClause call.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * The study date terms of the patient search: the forms a study date search takes (one EQUALS for
 * a single day, else the set bounds), added only when the clause is completed.
 */
class DateClauseBuilderTest {
    /**
     * The pattern keeps only the date, so any hours and minutes in the inputs never reach a term.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

    @Test
    void rangeBecomesBoundsOrOneDayOnCompletion() {
        DateClauseBuilder builder = new DateClauseBuilder();
        Clause range = new Clause();
        // Calendar months are zero-based, so month 0 is January: this is 5 Jan 00:00 to 9 Jan
        // 13:00.
        builder.addDateRange(range, DicomAttribute.StudyDate, format,
            new GregorianCalendar(2024, 0, 5).getTime(), new GregorianCalendar(2024, 0, 9, 13, 0).getTime());
        // Adding writes nothing yet, because the range waits in the builder.
        assertEquals(0, range.getNumberOfTerms());
        builder.completeClause(range);
        assertEquals(2, range.getNumberOfTerms());
        assertTerm(range.getTerm(0), Operator.GREATEREQUAL, "20240105");
        // The end's 13:00 is dropped by the format, which gives 20240109.
        assertTerm(range.getTerm(1), Operator.LESSEQUAL, "20240109");

        Clause day = new Clause();
        builder.addDateRange(day, DicomAttribute.StudyDate, format,
            new GregorianCalendar(2024, 0, 5, 8, 0).getTime(), new GregorianCalendar(2024, 0, 5, 20, 0).getTime());
        Clause open = new Clause();
        builder.addDateRange(open, DicomAttribute.StudyDate, format, null, null);
        // Completing in a different order from adding shows the pending ranges are matched to
        // their clause.
        builder.completeClause(day);
        builder.completeClause(open);
        assertEquals(1, day.getNumberOfTerms());
        // Both ends format to 20240105, so one EQUALS replaces the two bounds.
        assertTerm(day.getTerm(0), Operator.EQUALS, "20240105");
        // With neither end set, completion adds no term.
        assertEquals(0, open.getNumberOfTerms());
    }

    private static void assertTerm(Term term, Operator operator, String value) {
        assertEquals(DicomAttribute.StudyDate.getName(), term.getAttribute());
        assertEquals(operator, term.getOperator());
        assertEquals(value, term.getValue());
    }
}
