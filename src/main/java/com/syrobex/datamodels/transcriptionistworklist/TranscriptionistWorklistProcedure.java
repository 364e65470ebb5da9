/*
 * Holds one requested procedure as a MapDataModel keyed by the static procedure properties, the
 * third level of the dictation tree. It sits in an order's RequestedProcedureList and holds
 * TranscriptionistWorklistProcedureStep elements under ProcedureStepList. Its back link
 * mOrderMetadata is set by the order, and its own setProperty sets the steps' links to it.
 */
package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A requested procedure of an order on the transcriptionist's worklist.
 */
public class TranscriptionistWorklistProcedure extends MapDataModel {

    /**
     * The properties of a TranscriptionistWorklistProcedure, registered by name.
     */
    public static class TranscriptionistProcedureProperty extends NamedModelProperty {
        public TranscriptionistProcedureProperty(Class valueClass, String name, String description) {
            super(valueClass, name, description);
        }
    }

    public static final TranscriptionistProcedureProperty PrincipalReportDate = new TranscriptionistProcedureProperty(Date.class, "PrincipalReportDate", "Principal Report Date");
    /**
     * The interpreter is kept twice: as a WorklistPersonName here and as an id String in the next
     * property.
     */
    public static final TranscriptionistProcedureProperty PrincipalReportInterpreter = new TranscriptionistProcedureProperty(WorklistPersonName.class, "PrincipalReportInterpreter", "Principal Report Interpreter");
    public static final TranscriptionistProcedureProperty PrincipalReportInterpreterId = new TranscriptionistProcedureProperty(String.class, "PrincipalReportInterpreterId", "Principal Report Interpreter Id");
    public static final TranscriptionistProcedureProperty ReasonForStudy = new TranscriptionistProcedureProperty(String.class, "ReasonForStudy", "Reason For Study");
    public static final TranscriptionistProcedureProperty RequestedProcedureId = new TranscriptionistProcedureProperty(String.class, "RequestedProcedureId", "Requested Procedure Id");
    public static final TranscriptionistProcedureProperty StudyDescription = new TranscriptionistProcedureProperty(String.class, "StudyDescription", "Study Description");
    /**
     * Holds TranscriptionistWorklistProcedureStep elements; setProperty casts each one to that
     * type.
     */
    public static final TranscriptionistProcedureProperty ProcedureStepList = new TranscriptionistProcedureProperty(List.class, "ProcedureStepList", "Procedure Step List");

    public Collection getProperties() {
        return NamedModelProperty.getAll(TranscriptionistProcedureProperty.class);
    }

    /**
     * The cast of the stored list is unchecked.
     * TranscriptionistWorklistProcedureUtils.extractPriorityCodes loops over this result directly,
     * so a procedure passed there needs a step list set.
     */
    public List<TranscriptionistWorklistProcedureStep> getScheduledProcedureSteps() {
        return (List<TranscriptionistWorklistProcedureStep>) getProperty(ProcedureStepList);
    }

    /**
     * The order whose procedure list holds this procedure; that order sets it.
     */
    TranscriptionistOrderMetadata mOrderMetadata;

    /**
     * Null until this procedure is in a list given to an order's setProperty under
     * RequestedProcedureList.
     */
    public TranscriptionistOrderMetadata getOrderMetadata() {
        return mOrderMetadata;
    }

    /**
     * Also makes this procedure the one of the steps of a new step list, so that a match on a step
     * finds the procedure's attributes (WorklistOperandLookup).
     */
    @Override
    public void setProperty(ModelProperty property, Object newValue) {
        // Stores the list first; an element that is not a step throws ClassCastException after the
        // list is kept and the earlier steps are linked.
        super.setProperty(property, newValue);
        // A null list links nothing, and steps added to the list later are not linked until the
        // list is set again.
        if (property == ProcedureStepList && newValue != null) {
            for (Object child : (List) newValue) {
                ((TranscriptionistWorklistProcedureStep) child).mProcedure = this;
            }
        }
    }
}
