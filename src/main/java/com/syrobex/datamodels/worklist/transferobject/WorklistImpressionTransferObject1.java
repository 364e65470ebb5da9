/*
 * Copies six properties of a WorklistImpression into fields: the text, author, last-updated date,
 * hostname and two telephone numbers. It also keeps the impression's alert flag. readResolve
 * writes all of them back onto a new WorklistImpression. Unlike the info and patient transfer
 * objects, it sets every property even when the value is null.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistUser;

import java.util.Date;

public class WorklistImpressionTransferObject1 {

    private String mImpressionText;

    private WorklistUser mAuthor;

    private Date mLastUpdated;

    private String mHostname;

    private String mTelephone1;

    private String mTelephone2;

    /**
     * Primitive, so it is false after the empty constructor and is never null when written back.
     */
    private boolean mIsAlert;

    public WorklistImpressionTransferObject1() {}

    public WorklistImpressionTransferObject1(WorklistImpression worklistImpression) {
        // Each cast throws ClassCastException if the property holds another type.
        mImpressionText = (String) worklistImpression.getProperty(WorklistImpression.ImpressionText);
        mAuthor = (WorklistUser) worklistImpression.getProperty(WorklistImpression.Author);
        mLastUpdated = (Date) worklistImpression.getProperty(WorklistImpression.LastUpdated);
        mHostname = (String) worklistImpression.getProperty(WorklistImpression.Hostname);
        mTelephone1 = (String) worklistImpression.getProperty(WorklistImpression.Telephone1);
        mTelephone2 = (String) worklistImpression.getProperty(WorklistImpression.Telephone2);
        // Read through isAlert but restored through the IsAlert property, autoboxed to a Boolean.
        mIsAlert = worklistImpression.isAlert();
    }

    public WorklistImpression readResolve() {
        WorklistImpression worklistImpression = new WorklistImpression();
        worklistImpression.setProperty(WorklistImpression.ImpressionText, mImpressionText);
        worklistImpression.setProperty(WorklistImpression.Author, mAuthor);
        worklistImpression.setProperty(WorklistImpression.LastUpdated, mLastUpdated);
        worklistImpression.setProperty(WorklistImpression.Hostname, mHostname);
        worklistImpression.setProperty(WorklistImpression.Telephone1, mTelephone1);
        worklistImpression.setProperty(WorklistImpression.Telephone2, mTelephone2);
        worklistImpression.setProperty(WorklistImpression.IsAlert, mIsAlert);
        return worklistImpression;
    }
}
