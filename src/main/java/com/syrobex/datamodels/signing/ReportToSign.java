/*
 * Holds a report to be signed: its content, creator, version and creation date, with equals and
 * hashCode over all four. Content and version are required, while creator and date may be null.
 * Because Date is mutable, the constructor and getCreationDate each copy it, so the Date passed in
 * and the one handed back are separate objects from the stored one.
 */
package com.syrobex.datamodels.signing;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Date;

public class ReportToSign  {

    public final String mReportContent;
    public final WorklistPersonName mReportCreator;
    public final String mReportVersion;
    public final Date mCreationDate;

    public ReportToSign(final WorklistPersonName reportCreator, final String reportContent, final Date creationDate, final String version) {
        // Only content and version are checked; a null creator or creation date is accepted and
        // handled by the null-aware branches of equals and hashCode.
        Preconditions.checkNotNull(reportContent);
        Preconditions.checkNotNull(version);

        mReportCreator = reportCreator;
        mReportContent = reportContent;
        // Copies the time value so later changes to the caller's Date do not change this report.
        mCreationDate = creationDate != null ? new Date (creationDate.getTime()) : null;
        mReportVersion = version;
    }

    public String getReportConent() {
        return mReportContent;
    }

    public WorklistPersonName getReportCreator() {
        return mReportCreator;
    }

    public Date getCreationDate() {
        // Returns a new copy on each call, or null when no date was given.
        return mCreationDate != null ? new Date( mCreationDate.getTime()) : null;
    }

    public String getVersion() {
        return mReportVersion;
    }

    @Override
    public String toString() {
        // Shows only the class name and version, for example ReportToSign version: 2, leaving the
        // content out.
        return getClass().getSimpleName() + " version: " + mReportVersion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes all four fields with multiplier 31, a null field counting as 0, over the same
        // fields equals compares.
        result = prime * result + (mCreationDate == null ? 0 : mCreationDate.hashCode());
        result = prime * result + (mReportContent == null ? 0 : mReportContent.hashCode());
        result = prime * result + (mReportCreator == null ? 0 : mReportCreator.hashCode());
        result = prime * result + (mReportVersion == null ? 0 : mReportVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // An exact class match is required, so a subclass instance is never equal to a
        // ReportToSign.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final ReportToSign other = (ReportToSign) obj;
        if (mCreationDate == null) {
            if (other.mCreationDate != null) {
                return false;
            }
        } else if (!mCreationDate.equals(other.mCreationDate)) {
            return false;
        }

        if (mReportContent == null) {
            if (other.mReportContent != null) {
                return false;
            }
        } else if (!mReportContent.equals(other.mReportContent)) {
            return false;
        }

        if (mReportCreator == null) {
            if (other.mReportCreator != null) {
                return false;
            }
        } else if (!mReportCreator.equals(other.mReportCreator)) {
            return false;
        }

        if (mReportVersion == null) {
            if (other.mReportVersion != null) {
                return false;
            }
        } else if (!mReportVersion.equals(other.mReportVersion)) {
            return false;
        }

        return true;
    }
}
