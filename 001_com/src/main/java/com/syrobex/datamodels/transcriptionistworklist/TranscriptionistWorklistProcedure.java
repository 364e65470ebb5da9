package com.syrobex.datamodels.transcriptionistworklist;

import com.syrobex.datamodels.MapDataModel;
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
    public static final TranscriptionistProcedureProperty PrincipalReportInterpreter = new TranscriptionistProcedureProperty(WorklistPersonName.class, "PrincipalReportInterpreter", "Principal Report Interpreter");
    public static final TranscriptionistProcedureProperty PrincipalReportInterpreterId = new TranscriptionistProcedureProperty(String.class, "PrincipalReportInterpreterId", "Principal Report Interpreter Id");
    public static final TranscriptionistProcedureProperty ReasonForStudy = new TranscriptionistProcedureProperty(String.class, "ReasonForStudy", "Reason For Study");
    public static final TranscriptionistProcedureProperty RequestedProcedureId = new TranscriptionistProcedureProperty(String.class, "RequestedProcedureId", "Requested Procedure Id");
    public static final TranscriptionistProcedureProperty StudyDescription = new TranscriptionistProcedureProperty(String.class, "StudyDescription", "Study Description");
    public static final TranscriptionistProcedureProperty ProcedureStepList = new TranscriptionistProcedureProperty(List.class, "ProcedureStepList", "Procedure Step List");

    public Collection getProperties() {
        return NamedModelProperty.getAll(TranscriptionistProcedureProperty.class);
    }

    public List<TranscriptionistWorklistProcedureStep> getScheduledProcedureSteps() {
        return (List<TranscriptionistWorklistProcedureStep>) getProperty(ProcedureStepList);
    }
}
