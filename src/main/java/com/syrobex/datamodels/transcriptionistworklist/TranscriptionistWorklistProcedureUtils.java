package com.syrobex.datamodels.transcriptionistworklist;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers for reading transcriptionist worklist procedures.
 */
public class TranscriptionistWorklistProcedureUtils {

    /**
     * The distinct non-blank priorities of the procedure's steps; empty when no step has one.
     */
    public static Set extractPriorityCodes(TranscriptionistWorklistProcedure procedure) {
        // A set keeps each priority once, so steps sharing a priority add one entry, and the
        // result has no defined order.
        Set priorityCodes = new HashSet();
        for (TranscriptionistWorklistProcedureStep step : procedure.getScheduledProcedureSteps()) {
            String priority = (String) step.getProperty(TranscriptionistWorklistProcedureStep.Priority);
            // Null, empty and whitespace-only priorities are left out, so a procedure whose steps
            // have none gives an empty set.
            if (StringUtils.isNotBlank(priority)) {
                priorityCodes.add(priority);
            }
        }
        return priorityCodes;
    }
}
