/*
 * Converts a scheduled procedure step between its property-keyed domain form and a plain object
 * with eight typed fields. The converting constructor reads each property with getProperty and
 * casts it to its field's type. readResolve creates an empty step and sets all eight properties
 * back, nulls included, so only these eight properties are carried over.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;

import java.util.Date;

/**
 * A transfer form of {@link WorklistScheduledProcedureStep}; {@link #readResolve()} rebuilds the domain object.
 */
public class WorklistScheduledProcedureStepTransferObject1 {
    private String mScheduledProcedureStepId;
    private String mScheduledProcedureStepStatus;
    private String mScheduledProcedureStepPriority;
    private String mModality;
    private Date mObservationDateTime;
    private Date mCompletionDateTime;
    private Date mRequestedDateTime;
    /**
     * Stored as Long, so the constructor's cast fails with ClassCastException if the step holds
     * the age as another numeric type such as Integer.
     */
    private Long mComputedPatientAge;


    /**
     * Leaves all eight fields null, and readResolve then produces a step with each of these
     * properties set to null.
     */
    public WorklistScheduledProcedureStepTransferObject1(){}

    public WorklistScheduledProcedureStepTransferObject1(WorklistScheduledProcedureStep step) {
        mScheduledProcedureStepId =
            (String)step.getProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepId);
        mScheduledProcedureStepStatus =
            (String)step.getProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus);
        mScheduledProcedureStepPriority =
            (String)step.getProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority);
        mModality =
            (String)step.getProperty(WorklistScheduledProcedureStep.Modality);
        // The Date objects returned by getProperty are stored by reference, without cloning.
        mObservationDateTime =
            (Date)step.getProperty(WorklistScheduledProcedureStep.ObservationDateTime);
        mCompletionDateTime =
            (Date)step.getProperty(WorklistScheduledProcedureStep.CompletionDateTime);
        mRequestedDateTime =
            (Date)step.getProperty(WorklistScheduledProcedureStep.RequestedDateTime);
        mComputedPatientAge =
            (Long)step.getProperty(WorklistScheduledProcedureStep.ComputedPatientAge);
    }


    /**
     * Returns a new step on every call, so two calls give two distinct objects that share the same
     * Date instances.
     */
    public WorklistScheduledProcedureStep readResolve() {
        WorklistScheduledProcedureStep step = new WorklistScheduledProcedureStep();
        step.setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepId,
                         mScheduledProcedureStepId);
        step.setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus,
                         mScheduledProcedureStepStatus);
        step.setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepPriority,
                         mScheduledProcedureStepPriority);
        step.setProperty(WorklistScheduledProcedureStep.Modality,
                         mModality);
        step.setProperty(WorklistScheduledProcedureStep.ObservationDateTime,
                         mObservationDateTime);
        step.setProperty(WorklistScheduledProcedureStep.CompletionDateTime,
                         mCompletionDateTime);
        step.setProperty(WorklistScheduledProcedureStep.RequestedDateTime,
                         mRequestedDateTime);
        step.setProperty(WorklistScheduledProcedureStep.ComputedPatientAge,
                         mComputedPatientAge);
        return step;
    }
}
