package com.syrobex.datamodels.worklist.util;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklistcommon.StateUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Helper methods and interfaces for computing status.
 */
public class OrderStatusUtilities {

    /**
     * The interface to compare the study status of a WorklistScheduledProcedureStep
     */
    public interface StatusComparator {

        /**
         * -1 if status1 less than status2
         * 0 if they are equal, or equivalent
         * 1 if status1 is greater than status2
         * @throws UnknownStatusException if either of the statuses are not recognized
         */
        int compareStatuses(String status1, String status2) throws UnknownStatusException;

        /**
         * Compares the given status with the completed status.
         * @throws UnknownStatusException if the status is not recognized
         */
        int compareWithCompletedStatus(String status) throws UnknownStatusException;
    }

    /**
     * Thrown when a status is not part of the state transition sequence.
     */
    public static class UnknownStatusException extends Exception {
        public UnknownStatusException(String message) {
            super(message);
        }
    }

    /**
     * Sets the computed status on every requested procedure of each order, then on the order
     * itself. Every element of orders must be a WorklistOrder.
     */
    public static void fillComputedStatus(Collection orders, Comparator statusComp) {
        Iterator orderItr = orders.iterator();
        while (orderItr.hasNext()) {
            WorklistOrder order = (WorklistOrder) orderItr.next();
            fillOrderStatus(order, statusComp);
        }
    }

    /**
     * Reduces the statuses of the procedure's scheduled steps to one value through computeStatus.
     * A procedure with no steps gives an empty list, for which computeStatus returns null.
     */
    public static String computeProcedureStatus(WorklistRequestedProcedure proc, Comparator statusComp) {
        List procStatusList = CollectionUtilities.collect(proc.getScheduledProcedureSteps(),
                                WorklistScheduledProcedureStep.ScheduledProcedureStepStatus.asTransformer());
        return computeStatus(procStatusList, statusComp);
    }

    /**
     * Returns the first lock state after sorting with StateUtilities.compareStates. Blank states
     * are skipped. Returns null when no procedure has a non-blank state.
     */
    public static String computeLowestState(WorklistOrder order) {
        List stateList = new ArrayList();
        Iterator reqIter = order.getRequestedProcedures().iterator();
        while (reqIter.hasNext()) {
            WorklistRequestedProcedure req = (WorklistRequestedProcedure) reqIter.next();
            String state = (String) req.getProperty(WorklistRequestedProcedure.LockState);
            if (StringCheck.isStringBlank(state)) {
                continue;
            }
            stateList.add(state);
        }
        if (stateList.isEmpty()) {
            return null;
        }
        Collections.sort(stateList, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return StateUtilities.compareStates(o1, o2);
            }

        });
        return (String) stateList.get(0);
    }

    /**
     * Computes the status considering all the given status strings, using the given comparator
     */
    public static String computeStatus(List statusList, Comparator statusComp) {
        // The result is the element that sorts first under statusComp, so the comparator's order
        // decides which status wins. An empty list gives null.
        if (statusList.isEmpty()) {
            return null;
        }
        return (String) CollectionUtilities.sort(statusList, statusComp).get(0);
    }

    /**
     * Each procedure's status must be stored before the collect below reads
     * ComputedProcedureStatus back. Reversing the two steps would compute the order status from
     * old or null values.
     */
    private static void fillOrderStatus(WorklistOrder order, Comparator statusComp) {
        Iterator reqIter = order.getRequestedProcedures().iterator();
        while (reqIter.hasNext()) {
            WorklistRequestedProcedure req = (WorklistRequestedProcedure) reqIter.next();
            req.setProperty(WorklistRequestedProcedure.ComputedProcedureStatus,
                            computeProcedureStatus(req, statusComp));
        }
        List statusList = CollectionUtilities.collect(order.getRequestedProcedures(),
                              WorklistRequestedProcedure.ComputedProcedureStatus.asTransformer());
        order.setProperty(WorklistOrder.ComputedOrderStatus, computeStatus(statusList, statusComp));
    }
}
