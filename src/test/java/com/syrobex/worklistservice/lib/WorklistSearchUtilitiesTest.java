/*
 * Checks that filterOrders keeps an order when one of its scheduled procedure steps meets every
 * term of the match's clause. Each of the three orders has one procedure holding one step, and
 * each fails at most one term. Only the order that fails no term is kept, which shows the terms
 * must all hold.
 */
package com.syrobex.worklistservice.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorklistSearchUtilitiesTest {

    /**
     * Builds order, then requested procedure list, then step list, one of each, with status and
     * observation time set as step properties.
     */
    private static WorklistOrder order(String accessionNumber, String status, Date observed) {
        WorklistScheduledProcedureStep step = new WorklistScheduledProcedureStep();
        step.setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus, status);
        step.setProperty(WorklistScheduledProcedureStep.ObservationDateTime, observed);
        WorklistRequestedProcedure procedure = new WorklistRequestedProcedure();
        procedure.setProperty(WorklistRequestedProcedure.ScheduledProcedureStepList, new ArrayList(Arrays.asList(step)));
        WorklistOrder order = new WorklistOrder();
        order.setProperty(WorklistOrder.AccessionNumber, accessionNumber);
        order.setProperty(WorklistOrder.RequestedProcedureList, new ArrayList(Arrays.asList(procedure)));
        return order;
    }

    @Test
    void keepsTheOrdersWithAStepThatSatisfiesTheMatch() {
        WorklistOrder recentCompleted = order("A1", "CM", new Date(2000000));
        // Date(1000) is before the bound Date(100000), so A2 fails only the time term; A3 fails
        // only the status term, with "SC" instead of "CM".
        WorklistOrder oldCompleted = order("A2", "CM", new Date(1000));
        WorklistOrder scheduled = order("A3", "SC", new Date(2000000));
        // Both term names come from step properties via getName, so A1 is kept only if they are
        // tested against the step rather than the order.
        Match match = new Match(new Clause(Arrays.asList(
                new Term(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus.getName(), Operator.EQUALS, "CM"),
                new Term(WorklistScheduledProcedureStep.ObservationDateTime.getName(), Operator.GREATEREQUAL, new Date(100000)))));

        List kept = WorklistSearchUtilities.filterOrders(Arrays.asList(recentCompleted, oldCompleted, scheduled), match);

        // List.of equality requires the result to hold exactly A1 and nothing else.
        assertEquals(List.of(recentCompleted), kept);
    }
}
