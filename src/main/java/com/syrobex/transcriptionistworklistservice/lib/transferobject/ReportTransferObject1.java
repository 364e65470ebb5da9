/*
 * Transfer form of Report that holds only its text. readResolve builds a new Report from
 * mReportText, which stays null after the empty constructor until something sets it.
 */
package com.syrobex.transcriptionistworklistservice.lib.transferobject;

import com.syrobex.transcriptionistworklistservice.lib.Report;

public class ReportTransferObject1 {
    public String mReportText;
    
    public ReportTransferObject1() {
        
    }
    
    public ReportTransferObject1(final Report aReport) {
        mReportText = aReport.getReportText();
    }
    
    public Report readResolve() {
        return new Report(mReportText);
    }
}
