/*
 * Finds the highest priority key among a requested procedure's scheduled procedure steps by
 * collecting their priority codes and resolving them against a priority key map.
 */
package com.syrobex.rwl.util;

import StringUtilities.StringCheck;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKeyUtilities;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class WorklistRequestedProcedureUtils {

    public static WorklistPropertyKey getRequestedProcedureHighestPriorityKey(final WorklistRequestedProcedure requestedProcedure,
            final Map priorityKeysMap) {
        // A set, so a code shared by several steps is passed only once; steps with priorities "A",
        // "A" and a blank give {"A"}.
        Set priorities = Sets.newHashSet();
        Collection<WorklistScheduledProcedureStep> procedureSteps = (Collection<WorklistScheduledProcedureStep>) requestedProcedure.getScheduledProcedureSteps();
        for (WorklistScheduledProcedureStep step : procedureSteps) {
            String priority = ((String)step.getProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority));
            // Blank priorities are skipped; if every step's priority is blank,
            // extractHighestWorklistProperty receives an empty set.
            if (StringCheck.isStringBlank(priority)) {
                continue;
            }
            priorities.add(priority);
        }
        return WorklistPropertyKeyUtilities.extractHighestWorklistProperty(priorities, priorityKeysMap);
    }
}
