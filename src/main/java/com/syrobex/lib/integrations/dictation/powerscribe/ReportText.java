/*
 * Holds a report's text together with its text type as an immutable value. Equality and hashing
 * cover both fields, so two instances with the same text and type compare equal and hash alike.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

public class ReportText {

    private final ReportTextType mTextType;
    private final String mReportText;

    /**
     * Either argument may be null; equals, hashCode and toString all handle that case.
     */
    public ReportText(String reportText, ReportTextType type) {
        mReportText = reportText;
        mTextType = type;
    }

    public String getReportText() {
        return mReportText;
    }

    public ReportTextType getTextType() {
        return mTextType;
    }

    @Override
    public String toString() {
        // A null type or null text prints as "null".
        return mTextType + ": " + mReportText;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mReportText == null) ? 0 : mReportText.hashCode());
        result = prime * result + ((mTextType == null) ? 0 : mTextType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a ReportText.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReportText other = (ReportText) obj;
        if (mReportText == null) {
            if (other.mReportText != null) {
                return false;
            }
        } else if (!mReportText.equals(other.mReportText)) {
            return false;
        }
        // Identity comparison is enough for enum constants.
        if (mTextType != other.mTextType) {
            return false;
        }
        return true;
    }
}
