/*
 * Holds one scheduled step as a MapDataModel keyed by the static step properties, the leaf of the
 * dictation tree. It has no child list, only the back link mProcedure. The owning procedure sets
 * that link when a list holding this step is stored under ProcedureStepList.
 */
package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;

/**
 * A scheduled step of a procedure on the transcriptionist's worklist.
 */
public class TranscriptionistWorklistProcedureStep extends MapDataModel {

    /**
     * The properties of a TranscriptionistWorklistProcedureStep, registered by name.
     */
    public static class TranscriptionistProcedureStepProperty extends NamedModelProperty {
        public TranscriptionistProcedureStepProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    /**
     * The three timestamps, for completion, observation and the requested time, are all held as
     * Dates.
     */
    public static final TranscriptionistProcedureStepProperty CompletionDateTime = new TranscriptionistProcedureStepProperty(Date.class, "CompletionDateTime", "Completion Date Time");
    public static final TranscriptionistProcedureStepProperty ObservationDateTime = new TranscriptionistProcedureStepProperty(Date.class, "ObservationDateTime", "Observation Date Time");
    public static final TranscriptionistProcedureStepProperty RequestedDateTime = new TranscriptionistProcedureStepProperty(Date.class, "RequestedDateTime", "Requested Date Time");
    public static final TranscriptionistProcedureStepProperty Modality = new TranscriptionistProcedureStepProperty(String.class, "Modality", "Modality");
    /**
     * Kept as a String; extractPriorityCodes collects the distinct non-blank values of this
     * property across a procedure's steps.
     */
    public static final TranscriptionistProcedureStepProperty Priority = new TranscriptionistProcedureStepProperty(String.class, "Priority", "Priority");
    public static final TranscriptionistProcedureStepProperty ScheduledProcedureStepId = new TranscriptionistProcedureStepProperty(String.class, "ScheduledProcedureStepId", "Scheduled Procedure Step Id");

    public Collection getProperties() {
        return NamedModelProperty.getAll(TranscriptionistProcedureStepProperty.class);
    }

    /**
     * The procedure whose step list holds this step; that procedure sets it.
     */
    TranscriptionistWorklistProcedure mProcedure;

    /**
     * Gives null for a step that is not yet in a stored step list. Followed by getOrderMetadata
     * and then getItem, it leads up to the dictation.
     */
    public TranscriptionistWorklistProcedure getProcedure() {
        return mProcedure;
    }
}
