/*
 * Returns the earliest value of a chosen date property among the scheduled procedure steps of one
 * requested procedure, or null when there are no steps.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep.ScheduledProcedureStepProperty;

import java.util.Collection;
import java.util.Date;

public class OldestDateTimeRequestedProcedureExtractor implements WorklistRequestedProcedureExtractor {

    public ScheduledProcedureStepProperty mDateProperty;

    public OldestDateTimeRequestedProcedureExtractor(ScheduledProcedureStepProperty dateProperty) {
        mDateProperty = dateProperty;
    }

    @Override
    public Date extractValue(WorklistRequestedProcedure requestedProcedure) {
        Date oldestDateTime = null;
        for (WorklistScheduledProcedureStep scheduledProcedureStep : (Collection<WorklistScheduledProcedureStep>)requestedProcedure.getScheduledProcedureSteps()) {
            Date dateTime = (Date)scheduledProcedureStep.getProperty(mDateProperty);
            // A null date is stored only while nothing is stored yet, and the next non-null date
            // replaces it. Steps dated null, 10:00, 08:00 give 08:00, and steps that are all null
            // give null.
            if (oldestDateTime == null || (dateTime != null && dateTime.before(oldestDateTime))) {
                oldestDateTime = dateTime;
            }
        }
        return oldestDateTime;
    }

}
