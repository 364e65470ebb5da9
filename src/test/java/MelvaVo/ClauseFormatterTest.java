/*
 * Checks that a clause built by ClauseFormatter from a modality, comma-separated body parts and
 * details gives those values back. It also checks that updateClause changes the body-part operator
 * and keeps the body parts, and that clauseComparator puts the most specific rules first.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClauseFormatterTest {

    @Test
    void aBodyPartClauseReadsBackAndUpdatesWithItsBodyParts() {
        Clause clause = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "HEAD,NECK", "contrast");
        assertEquals("HEAD,NECK", ClauseFormatter.bodyPartsOf(clause));
        assertEquals("contrast", ClauseFormatter.detailsOf(clause));
        assertEquals(Operator.COLLECTION_EQUAL, ClauseFormatter.bodyPartOperator(clause));

        // After the update, the body parts and new operator read back, while the details come back
        // as an empty string.
        Clause updated = ClauseFormatter.updateClause(clause, Operator.EXACTLYIN, true);
        assertEquals("HEAD,NECK", ClauseFormatter.bodyPartsOf(updated));
        assertEquals("", ClauseFormatter.detailsOf(updated));
        assertEquals(Operator.EXACTLYIN, ClauseFormatter.bodyPartOperator(updated));

        Clause modalityOnly = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "", "");
        // With no body parts the clause has no body-part operator, and updating it with false
        // leaves a term list of just Term.FALSE.
        assertNull(ClauseFormatter.bodyPartOperator(modalityOnly));
        assertEquals(Collections.singletonList(Term.FALSE),
                ClauseFormatter.updateClause(modalityOnly, Operator.EXACTLYIN, false).getTermList());
    }

    @Test
    void rulesSortMostSpecificFirst() {
        Clause modalityOnly = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "", "");
        Clause detailsOnly = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "", "contrast");
        Clause head = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "HEAD", "");
        Clause headNeck = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "HEAD,NECK", "");
        Clause headWithDetails = ClauseFormatter.clauseForBodyParts(NameFormatter.CT, "HEAD", "contrast");

        List clauses = new ArrayList(Arrays.asList(modalityOnly, detailsOnly, head, headWithDetails, headNeck));
        Collections.sort(clauses, ClauseFormatter.clauseComparator());

        // Resulting order: body part with details first, then two body parts before one, then
        // details only, and modality only last.
        assertEquals(Arrays.asList(headWithDetails, headNeck, head, detailsOnly, modalityOnly), clauses);
    }
}
