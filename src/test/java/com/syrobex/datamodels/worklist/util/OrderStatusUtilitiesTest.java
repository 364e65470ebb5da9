/*
 * Checks that OrderStatusUtilities.fillComputedStatus sets each requested procedure's computed
 * status from its scheduled steps, and each order's status from its procedures, choosing the
 * status that comes first under the given comparator. The procedure helper wraps a list of step
 * statuses into a procedure's step list. One test traces the statuses through two procedures and
 * an order. The other shows that a procedure without steps leaves both results null.
 */
package com.syrobex.datamodels.worklist.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrderStatusUtilitiesTest {

    /** Orders statuses along a made-up sequence; the earliest in it wins. */
    private static final List<String> SEQUENCE = Arrays.asList("SC", "IP", "CM");
    /**
     * Compares by position in SEQUENCE: SC is 0, IP is 1 and CM is 2; a status not in the list
     * gets indexOf -1 and so sorts before all of them.
     */
    private static final Comparator STATUS_ORDER = Comparator.comparingInt(SEQUENCE::indexOf);

    /**
     * Builds a procedure with one step per given status, in the given order; with no arguments the
     * step list is empty rather than null.
     */
    private static WorklistRequestedProcedure procedure(String... stepStatuses) {
        List steps = new ArrayList();
        for (String status : stepStatuses) {
            WorklistScheduledProcedureStep step = new WorklistScheduledProcedureStep();
            step.setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus, status);
            steps.add(step);
        }
        WorklistRequestedProcedure procedure = new WorklistRequestedProcedure();
        procedure.setProperty(WorklistRequestedProcedure.ScheduledProcedureStepList, steps);
        return procedure;
    }

    @Test
    void fillsEachProcedureAndTheOrderWithTheEarliestStatus() {
        WorklistRequestedProcedure done = procedure("CM", "CM");
        WorklistRequestedProcedure started = procedure("CM", "IP");
        WorklistOrder order = new WorklistOrder();
        order.setProperty(WorklistOrder.RequestedProcedureList, new ArrayList(Arrays.asList(done, started)));

        // done takes the minimum of CM and CM, which is CM; started compares CM at 2 with IP at 1
        // and keeps IP; the order then compares CM with IP and also gets IP.
        OrderStatusUtilities.fillComputedStatus(Collections.singletonList(order), STATUS_ORDER);

        assertEquals("CM", done.getProperty(WorklistRequestedProcedure.ComputedProcedureStatus));
        assertEquals("IP", started.getProperty(WorklistRequestedProcedure.ComputedProcedureStatus));
        assertEquals("IP", order.getProperty(WorklistOrder.ComputedOrderStatus));
    }

    @Test
    void leavesTheStatusEmptyForAnOrderWhoseProcedureHasNoSteps() {
        WorklistRequestedProcedure noSteps = procedure();
        WorklistOrder order = new WorklistOrder();
        order.setProperty(WorklistOrder.RequestedProcedureList, new ArrayList(Arrays.asList(noSteps)));

        OrderStatusUtilities.fillComputedStatus(Collections.singletonList(order), STATUS_ORDER);

        // With no steps there is no minimum, so the procedure's status stays unset, and the order,
        // whose only procedure has no status, stays unset too.
        assertNull(noSteps.getProperty(WorklistRequestedProcedure.ComputedProcedureStatus));
        assertNull(order.getProperty(WorklistOrder.ComputedOrderStatus));
    }
}
