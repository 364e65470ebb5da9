/*
 * Drives ToReadFilterMatchExpressionBuilder with a one-term modality or accession search and a
 * fixed lookup. It then flattens each clause of the returned match into "attribute operator value"
 * strings, so whole clauses compare as lists. The expected strings are built from the same
 * property names and operator constants the builder uses, so the comparison follows any change to
 * those names.
 */
package com.syrobex.rwl.toread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The to-read list asks the PACS for orders still to be read: not yet completed and, unless the
 * user shows locked orders, free or held by the user; a search by accession number finds any
 * order.
 */
class ToReadFilterMatchExpressionBuilderTest {

    /**
     * Answers "me" as the user name and no study date property. It maps only
     * "ORDER_COMPLETED_STATUS" to "CM"; any other status name gives null.
     */
    private static final MatchConverterLookup LOOKUP = new MatchConverterLookup() {
        public String getUsername() {
            return "me";
        }

        public String getStudyDatePropertyName() {
            return null;
        }

        public String getOrderStatus(String orderStatus) {
            return "ORDER_COMPLETED_STATUS".equals(orderStatus) ? "CM" : null;
        }
    };

    /**
     * Wraps one EQUALS term in one clause, the shape of a single column search.
     */
    private static Match search(String attribute, String value) {
        return new Match(new Clause(new Term(attribute, Operator.EQUALS, value)));
    }

    /**
     * Terms are listed in the order the clause holds them, so the assertions check term order as
     * well as content.
     */
    private static List<String> terms(Clause clause) {
        List<String> terms = new ArrayList<>();
        for (int i = 0; i < clause.getNumberOfTerms(); i++) {
            Term term = clause.getTerm(i);
            terms.add(term.getAttribute() + " " + term.getOperator() + " " + term.getValue());
        }
        return terms;
    }

    @Test
    void ordersLockedByOthersAreLeftOutUnlessShown() {
        String modality = WorklistScheduledProcedureStep.Modality.getName() + " " + Operator.EQUALS + " CT";
        String notCompleted = WorklistScheduledProcedureStep.ScheduledProcedureStepStatus.getName() + " " + Operator.EQUALS + " CM";
        // Ends in a space so that the joined operand list can be appended straight after the
        // operator.
        String lockState = WorklistRequestedProcedure.LockState.getName() + " " + Operator.CONTAINSANY + " ";

        // With locked orders hidden there are two clauses sharing the modality and status terms.
        // The first allows only the "dictatable" lock state; the second adds a lock owner term
        // equal to "me", the lookup's user name.
        Match hidden = new ToReadFilterMatchExpressionBuilder(false, false)
                .addWireConstraint(search(WorklistScheduledProcedureStep.Modality.getName(), "CT"), LOOKUP);
        assertEquals(2, hidden.getNumberOfClauses());
        assertEquals(List.of(modality, notCompleted, lockState + Operator.joinOperand(List.of("dictatable"))),
                terms(hidden.getClause(0)));
        assertEquals(List.of(modality, notCompleted, WorklistRequestedProcedure.LockOwner.getName() + " " + Operator.EQUALS + " me"),
                terms(hidden.getClause(1)));

        ToReadFilterMatchExpressionBuilder builder = new ToReadFilterMatchExpressionBuilder(false, false);
        // The flag is set before addWireConstraint is called, so the match built afterwards
        // reflects it.
        builder.setShowOrdersLockedByOthers(true);
        Match shown = builder.addWireConstraint(search(WorklistScheduledProcedureStep.Modality.getName(), "CT"), LOOKUP);
        // With locked orders shown, the two clauses fold into one listing all four lock states,
        // and no lock owner term is added.
        assertEquals(1, shown.getNumberOfClauses());
        assertEquals(List.of(modality, notCompleted, lockState
                + Operator.joinOperand(List.of("dictatable", "dictate-reserved", "dictate-parked", "dictate-locked"))),
                terms(shown.getClause(0)));
    }

    @Test
    void anAccessionNumberSearchFindsAnyOrder() {
        // Built with the first constructor flag set, unlike the other cases. The single clause
        // then holds only the accession term, without any status or lock state term.
        Match byAccession = new ToReadFilterMatchExpressionBuilder(true, false)
                .addWireConstraint(search(WorklistOrder.AccessionNumber.getName(), "A1"), LOOKUP);

        assertEquals(1, byAccession.getNumberOfClauses());
        assertEquals(List.of(WorklistOrder.AccessionNumber.getName() + " " + Operator.EQUALS + " A1"),
                terms(byAccession.getClause(0)));
    }
}
