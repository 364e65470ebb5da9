/*
 * Immutable holder of a finished report: its basic meta data, the report text, the text's format
 * (HTML or CDA) and an organization code. The constructor rejects blank report text and turns a
 * null organization code into an empty string, so getOrganizationCode never returns null. The type
 * is not checked and may be null.
 */
package com.syrobex.rwl.dictation.transfermanager;

import StringUtilities.StringCheck;

public class ReportMetaData
        implements BasicMetaDataProvider {
    public enum ReportType {
        HTML, CDA
    }

    private final BasicMetaData mBasicMetaData;
    private final String mReportText;
    private final ReportType mReportType;
    private final String mOrganizationCode;

    public ReportMetaData(final BasicMetaData basicMetaData, final String reportText,
                          final ReportType reportType, final String organizationCode) {
        // The text is shown between brackets so that a whitespace-only value can be seen in the
        // message.
        if (StringCheck.isStringBlank(reportText)) {
            throw new IllegalArgumentException("Report text for " + basicMetaData.getLeadingItemId()
                    + " is blank. Report text: [" + reportText + "]");
        }
        mBasicMetaData = basicMetaData;
        mReportText = reportText;
        mReportType = reportType;
        // Normalized here so that callers can use the code without a null check.
        mOrganizationCode = (organizationCode == null) ? "" : organizationCode;
    }

    @Override
    public BasicMetaData getBasicMetaData() {
        return mBasicMetaData;
    }

    public String getReportText() {
        return mReportText;
    }

    public ReportType getReportType() {
        return mReportType;
    }

    public String getOrganizationCode() {
        return mOrganizationCode;
    }
}
