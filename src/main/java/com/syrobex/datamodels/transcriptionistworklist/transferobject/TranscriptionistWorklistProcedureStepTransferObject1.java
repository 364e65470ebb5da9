/*
 * Copies the six properties of a TranscriptionistWorklistProcedureStep (three date-times,
 * modality, priority and scheduled step id) into typed fields, and readResolve writes them back
 * onto a new step. Each getProperty result is cast to its field's type, and both directions use
 * the same keys in the same order.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;

import java.util.Date;

public class TranscriptionistWorklistProcedureStepTransferObject1 {

    /**
     * Date-times stay as Date objects here, unlike the audio info holder, which converts its date
     * to epoch milliseconds.
     */
    private Date mCompletionDateTime;
    private Date mObservationDateTime;
    private Date mRequestedDateTime;
    private String mModality;
    private String mPriority;
    private String mScheduledProcedureStepId;

    public TranscriptionistWorklistProcedureStepTransferObject1() {
    }

    public TranscriptionistWorklistProcedureStepTransferObject1(TranscriptionistWorklistProcedureStep transcriptionistWorklistProcedureStep) {
        // A cast throws ClassCastException if a property holds another type. A null value casts
        // fine and is stored as null.
        mCompletionDateTime = (Date) transcriptionistWorklistProcedureStep.getProperty(TranscriptionistWorklistProcedureStep.CompletionDateTime);
        mModality = (String) transcriptionistWorklistProcedureStep.getProperty(TranscriptionistWorklistProcedureStep.Modality);
        mObservationDateTime = (Date) transcriptionistWorklistProcedureStep.getProperty(TranscriptionistWorklistProcedureStep.ObservationDateTime);
        mPriority = (String) transcriptionistWorklistProcedureStep.getProperty(TranscriptionistWorklistProcedureStep.Priority);
        mRequestedDateTime = (Date) transcriptionistWorklistProcedureStep.getProperty(TranscriptionistWorklistProcedureStep.RequestedDateTime);
        mScheduledProcedureStepId = (String) transcriptionistWorklistProcedureStep.getProperty(TranscriptionistWorklistProcedureStep.ScheduledProcedureStepId);
    }

    public TranscriptionistWorklistProcedureStep readResolve()  {
        // Every property, null or not, is set on the new step, so absent values are written out
        // explicitly as null.
        TranscriptionistWorklistProcedureStep step = new TranscriptionistWorklistProcedureStep();
        step.setProperty(TranscriptionistWorklistProcedureStep.CompletionDateTime, mCompletionDateTime);
        step.setProperty(TranscriptionistWorklistProcedureStep.Modality, mModality);
        step.setProperty(TranscriptionistWorklistProcedureStep.ObservationDateTime, mObservationDateTime);
        step.setProperty(TranscriptionistWorklistProcedureStep.Priority, mPriority);
        step.setProperty(TranscriptionistWorklistProcedureStep.RequestedDateTime, mRequestedDateTime);
        step.setProperty(TranscriptionistWorklistProcedureStep.ScheduledProcedureStepId, mScheduledProcedureStepId);
        return step;
    }

}
