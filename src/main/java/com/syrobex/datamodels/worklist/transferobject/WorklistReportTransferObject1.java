/*
 * Copies the report text, transcriptionist name and transcription date out of a WorklistReport,
 * and readResolve sets all three on a new WorklistReport. Null values are written back as null
 * rather than skipped, unlike the patient and info transfer objects.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Date;

public class WorklistReportTransferObject1 {

    private String mReportText;

    private WorklistPersonName mTranscriptionist;

    private Date mTranscriptionDate;

    public WorklistReportTransferObject1() {}

    /**
     * A property holding another type throws ClassCastException at its cast.
     */
    public WorklistReportTransferObject1(WorklistReport worklistReport) {
        mReportText = (String) worklistReport.getProperty(WorklistReport.ReportText);
        mTranscriptionist = (WorklistPersonName) worklistReport.getProperty(WorklistReport.Transcriptionist);
        mTranscriptionDate = (Date) worklistReport.getProperty(WorklistReport.TranscriptionDate);
    }

    public WorklistReport readResolve() {
        WorklistReport worklistReport = new WorklistReport();
        worklistReport.setProperty(WorklistReport.ReportText, mReportText);
        worklistReport.setProperty(WorklistReport.Transcriptionist, mTranscriptionist);
        worklistReport.setProperty(WorklistReport.TranscriptionDate, mTranscriptionDate);
        return worklistReport;
    }
}
