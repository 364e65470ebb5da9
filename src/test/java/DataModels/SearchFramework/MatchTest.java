/*
 * Checks the search framework end to end. A Match holds clauses, any one of which is enough, and
 * each clause needs all its terms to hold. Terms are evaluated through an OperandLookup that reads
 * attributes from a map. Attributes the lookup does not support pass isSatisfied but fail
 * isFullySatisfied. ComparableMatch compares matches regardless of clause or term order and case.
 * MatchConvertor renders a match as SQL and turns wildcards into LIKE patterns.
 */
package DataModels.SearchFramework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MatchTest {

    /** Looks attributes up in a map; only the attributes named "Modality" and "Description" are supported. */
    private static final OperandLookup LOOKUP = new OperandLookup() {
        public String lookupAttribute(String attribute, Object subject) {
            // A missing key gives null rather than the string "null".
            return ((Map<?, ?>) subject).get(attribute) == null ? null : ((Map<?, ?>) subject).get(attribute).toString();
        }

        public String lookupValue(String attribute, String value) {
            return value;
        }

        public boolean isSupportedAttribute(String attribute) {
            // Every other attribute, such as BodyPart below, counts as unsupported.
            return attribute.equals("Modality") || attribute.equals("Description");
        }

        public boolean isSupportedValue(String attribute, String value) {
            return true;
        }
    };

    private static Map<String, String> study(String modality, String description) {
        Map<String, String> study = new HashMap<String, String>();
        study.put("Modality", modality);
        study.put("Description", description);
        return study;
    }

    @Test
    void clausesAreAlternativesOfTermsThatMustAllHold() {
        Match match = new Match(Arrays.asList(
            new Clause(Arrays.asList(new Term("Modality", Operator.EQUALS, "CT"), new Term("Description", Operator.CONTAINSALL, "\"head\" \"neck\""))),
            new Clause(new Term("Modality", Operator.EXACTLYIN, "\"MR\" \"PT\""))));
        // "ct" satisfies EQUALS "CT", so the comparison ignores case. "Head and Neck" holds both
        // quoted words, so the first clause holds.
        assertTrue(match.isSatisfied(study("ct", "Head and Neck"), LOOKUP));
        // "Head" lacks "neck", and CT is not in the second clause's list, so neither clause holds.
        assertFalse(match.isSatisfied(study("CT", "Head"), LOOKUP));
        // Only the second clause is satisfied here: PT is in the EXACTLYIN list.
        assertTrue(match.isSatisfied(study("PT", "Whole body"), LOOKUP));
        // A match with no clauses is never satisfied.
        assertFalse(new Match().isSatisfied(study("CT", "Head"), LOOKUP));
    }

    @Test
    void unsupportedTermsPassOnlyWhenNotFullySatisfied() {
        Match match = MatchBuilder.match().containsAny("Description", "\"chest\" \"lung\"").create();
        // The added BodyPart term is one the lookup does not support.
        MatchUtilities.addTermToAllClauses(match, new Term("BodyPart", Operator.EQUALS, "CHEST"));
        // The unsupported term is passed over, and "Lung view" contains "lung", so the match
        // holds.
        assertTrue(match.isSatisfied(study("CR", "Lung view"), LOOKUP));
        // Fully satisfied needs every term checked, so the unsupported term makes this false.
        assertFalse(match.isFullySatisfied(study("CR", "Lung view"), LOOKUP));
        // The value can also be a single unquoted word.
        assertTrue(MatchBuilder.match().containsAny("Description", "lung").create().isFullySatisfied(study("CR", "Lung view"), LOOKUP));
    }

    @Test
    void comparableMatchesIgnoreOrderAndCase() {
        Match first = new Match(new Clause(Arrays.asList(new Term("A", Operator.EQUALS, "x"), new Term("B", Operator.LESS, "2"))));
        first.addClause(new Clause(new Term("C", Operator.EQUALS, "y")));
        Match second = new Match(new Clause(new Term("C", Operator.EQUALS, "Y")));
        second.addClause(new Clause(Arrays.asList(new Term("B", Operator.LESS, "2"), new Term("A", Operator.EQUALS, "X"))));
        // The clauses are in reverse order, the terms within a clause are swapped, and "Y" and "X"
        // differ in case, yet the matches are equal.
        assertTrue(ComparableMatch.compareMatches(first, second));
        // ComparableMatch.equals accepts a plain Match.
        assertEquals(new ComparableMatch(first), second);
        assertEquals(new ComparableMatch(first).hashCode(), new ComparableMatch(second).hashCode());
        // A match holding only one of the two clauses is not equal.
        assertFalse(ComparableMatch.compareMatches(first, new Match(new Clause(new Term("C", Operator.EQUALS, "y")))));
    }

    @Test
    void matchesConvertToSql() {
        Match match = new Match(new Clause(Arrays.asList(new Term("mod", Operator.EXACTLYIN, "\"CT\" \"O'X\""), new Term("", Operator.TRUE, ""))));
        match.addClause(new Clause(new Term("", Operator.FALSE, "")));
        // EXACTLYIN becomes upper(attribute) in a list, and the quote in O'X is doubled. TRUE
        // renders as 1 = 1 and FALSE as 0 = 1 reversed, that is 1 = 0. Clauses are joined with or.
        assertEquals("( ( upper( mod ) in ( 'CT', 'O''X' ) ) and ( 1 = 1 ) ) or ( ( 1 = 0 ) )", new MatchConvertor().toSql(match));
        // * becomes %, ? becomes _, and a literal _ is escaped as \_.
        assertEquals("ab%c\\_d_", new MatchConvertor().convertSimpleMatchValue("ab*c_d?"));
    }
}
