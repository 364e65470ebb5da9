/*
 * Captures a WorklistDraftInfo as four typed fields: the draft id plus the Owner, CreationDate and
 * IsAddendum properties. readResolve builds a new WorklistDraftInfo from these fields. Each
 * property is read with a cast, so a value of another type throws ClassCastException. Only
 * non-null fields are written back, so anything absent or null in the source stays unset on the
 * rebuilt object.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistDraftId;
import com.syrobex.datamodels.worklist.WorklistDraftInfo;
import com.syrobex.datamodels.worklist.WorklistUser;

import java.util.Date;

public class WorklistDraftInfoTransferObject1 {

    private WorklistDraftId mDraftId;

    private WorklistUser mOwner;

    private Date mCreationDate;

    private Boolean mIsAddendum;

    public WorklistDraftInfoTransferObject1() {}

    public WorklistDraftInfoTransferObject1(WorklistDraftInfo worklistDraftInfo) {
        // The id is read via getDraftId yet restored through the DraftId property.
        mDraftId = worklistDraftInfo.getDraftId();
        mOwner = (WorklistUser) worklistDraftInfo.getProperty(WorklistDraftInfo.Owner);
        mCreationDate = (Date) worklistDraftInfo.getProperty(WorklistDraftInfo.CreationDate);
        mIsAddendum = (Boolean) worklistDraftInfo.getProperty(WorklistDraftInfo.IsAddendum);
    }

    public WorklistDraftInfo readResolve() {
        WorklistDraftInfo worklistDraftInfo = new WorklistDraftInfo();
        setNonNullProperty(worklistDraftInfo, WorklistDraftInfo.DraftId, mDraftId);
        setNonNullProperty(worklistDraftInfo, WorklistDraftInfo.Owner, mOwner);
        setNonNullProperty(worklistDraftInfo, WorklistDraftInfo.CreationDate, mCreationDate);
        setNonNullProperty(worklistDraftInfo, WorklistDraftInfo.IsAddendum, mIsAddendum);
        return worklistDraftInfo;
    }

    private void setNonNullProperty(DataModel dataModel, ModelProperty property, Object value) {
        if (value == null) {
            return;
        }
        dataModel.setProperty(property, value);
    }
}
