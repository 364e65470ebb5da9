package com.syrobex.datamodels.worklist.util;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep.ScheduledProcedureStepProperty;

/**
 * Defines which date field to use when looking for studies.
 */
public enum StudyDateField {

    /**
     * The date the study was performed.
     */
    OBSERVATION_DATE_TIME(WorklistScheduledProcedureStep.ObservationDateTime),

    /**
     * The date the study was requested.
     */
    REQUESTED_DATE_TIME(WorklistScheduledProcedureStep.RequestedDateTime),

    /**
     * The date the study was completed.
     */
    OBSERVATION_END_DATE_TIME(WorklistScheduledProcedureStep.CompletionDateTime);

    /**
     * The step property that holds the chosen date.
     */
    private final ScheduledProcedureStepProperty mDateProperty;

    StudyDateField(ScheduledProcedureStepProperty dateProperty) {
        mDateProperty = dateProperty;
    }

    public ScheduledProcedureStepProperty getDateProperty() {
        return mDateProperty;
    }
}
