/*
 * Carries a ReportToSign's creator, content, creation date and version as plain fields, and turns
 * them back into a new ReportToSign in readResolve. The no-arg constructor leaves every field null
 * for a caller to fill in.
 */
package com.syrobex.datamodels.signing.transferobject;

import com.syrobex.datamodels.signing.ReportToSign;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Date;

public class ReportToSignTransferObject1
{
    private WorklistPersonName mReportCreator;
    private String mReportContent;
    private Date mCreationDate;
    private String mReportVersion;
    
    public ReportToSignTransferObject1()
    {
        
    }

    public ReportToSignTransferObject1(ReportToSign report)
    {
        mReportContent = report.getReportConent();
        mReportCreator = report.getReportCreator();
        // The date reference is kept exactly as returned; nothing here copies it.
        mCreationDate = report.getCreationDate();
        mReportVersion = report.getVersion();
    }
    
    public ReportToSign readResolve()
    {
        return new ReportToSign(mReportCreator, mReportContent, mCreationDate, mReportVersion);
    }

}
