/*
 * Captures a TranscriptionistWorklistProcedure's six scalar properties and its scheduled procedure
 * steps, and readResolve rebuilds a new procedure from them. The scalars use the same key for
 * getProperty and setProperty. The steps are read through getScheduledProcedureSteps and written
 * under ProcedureStepList.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Collection;
import java.util.Date;

public class TranscriptionistWorklistProcedureTransferObject1 {

    private Date mPrincipaleReportDate;
    private WorklistPersonName mPrincipalReportInterpreter;
    private String mPrincipalReportInterpreterId;
    /**
     * A raw collection of scheduled steps, which readResolve hands back with the captured elements
     * as they are, without converting them.
     */
    private Collection mProcedureStepList;
    private String mReasonForStudy;
    private String mRequestedProcedureId;
    private String mStudyDescription;

    public TranscriptionistWorklistProcedureTransferObject1() {
    }

    public TranscriptionistWorklistProcedureTransferObject1(TranscriptionistWorklistProcedure transcriptionistWorklistProcedure) {
        // Casts throw ClassCastException on a value of another type. Nulls pass through the cast
        // and are stored as null.
        mPrincipaleReportDate = (Date) transcriptionistWorklistProcedure.getProperty(TranscriptionistWorklistProcedure.PrincipalReportDate);
        mPrincipalReportInterpreter = (WorklistPersonName) transcriptionistWorklistProcedure.getProperty(TranscriptionistWorklistProcedure.PrincipalReportInterpreter);
        mPrincipalReportInterpreterId = (String) transcriptionistWorklistProcedure.getProperty(TranscriptionistWorklistProcedure.PrincipalReportInterpreterId);
        mReasonForStudy = (String) transcriptionistWorklistProcedure.getProperty(TranscriptionistWorklistProcedure.ReasonForStudy);
        mRequestedProcedureId = (String) transcriptionistWorklistProcedure.getProperty(TranscriptionistWorklistProcedure.RequestedProcedureId);
        mStudyDescription = (String) transcriptionistWorklistProcedure.getProperty(TranscriptionistWorklistProcedure.StudyDescription);
        // The step collection is copied into a new ArrayList, so adding or removing steps on the
        // source afterwards leaves this holder unchanged. Guava throws NullPointerException on a
        // null source.
        mProcedureStepList = Lists.newArrayList(transcriptionistWorklistProcedure.getScheduledProcedureSteps());
    }

    public TranscriptionistWorklistProcedure readResolve() {
        // All seven values are set on the fresh procedure, nulls included. ProcedureStepList must
        // name the same data that getScheduledProcedureSteps reads for a round trip to keep the
        // steps.
        TranscriptionistWorklistProcedure procedure = new TranscriptionistWorklistProcedure();
        procedure.setProperty(TranscriptionistWorklistProcedure.PrincipalReportDate, mPrincipaleReportDate);
        procedure.setProperty(TranscriptionistWorklistProcedure.PrincipalReportInterpreter, mPrincipalReportInterpreter);
        procedure.setProperty(TranscriptionistWorklistProcedure.PrincipalReportInterpreterId, mPrincipalReportInterpreterId);
        procedure.setProperty(TranscriptionistWorklistProcedure.ReasonForStudy, mReasonForStudy);
        procedure.setProperty(TranscriptionistWorklistProcedure.RequestedProcedureId, mRequestedProcedureId);
        procedure.setProperty(TranscriptionistWorklistProcedure.StudyDescription, mStudyDescription);
        procedure.setProperty(TranscriptionistWorklistProcedure.ProcedureStepList, mProcedureStepList);
        return procedure;
    }

}
