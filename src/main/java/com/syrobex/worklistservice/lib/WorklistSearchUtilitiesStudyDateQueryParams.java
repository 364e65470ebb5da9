/*
 * Pairs the scheduled procedure step property that holds the study date with the start and end of
 * the date range to query it by. The constructor stores all three values as given, with no null or
 * ordering check. The getters return the same Date instances, so a caller that mutates one also
 * changes this object.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;

import java.util.Date;

/**
 * Holds the study date property and the date range used for querying study dates 
 *
 */
public class WorklistSearchUtilitiesStudyDateQueryParams{

    private final WorklistScheduledProcedureStep.ScheduledProcedureStepProperty mStudyDateProperty;
    /**
     * Either bound may be null, and nothing here requires the start to be before the end.
     */
    private final Date mStartDate;
    private final Date mEndDate;

    public WorklistSearchUtilitiesStudyDateQueryParams(WorklistScheduledProcedureStep.ScheduledProcedureStepProperty studyDateProperty, Date startDate, Date endDate){
        mStudyDateProperty = studyDateProperty;
        mStartDate = startDate;
        mEndDate = endDate;
    }
    
    public WorklistScheduledProcedureStep.ScheduledProcedureStepProperty getStudyDateProperty(){
        return mStudyDateProperty;
    }

    public Date getStartDate(){
        return mStartDate;
    }

    public Date getEndDate(){
        return mEndDate;
    }
}
