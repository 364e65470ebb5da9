/*
 * Pairs the data and info parts of a WorklistDraft, and readResolve passes those same stored
 * references, data first and then info, to a new WorklistDraft.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.datamodels.worklist.WorklistDraftInfo;

public class WorklistDraftTransferObject1 {

    private WorklistDraftData mDraftData;

    private WorklistDraftInfo mDraftInfo;

    /**
     * Leaves both parts null, and readResolve passes the nulls on unchanged.
     */
    public WorklistDraftTransferObject1() {}

    public WorklistDraftTransferObject1(WorklistDraft worklistDraft) {
        mDraftData = worklistDraft.getDraftData();
        mDraftInfo = worklistDraft.getDraftInfo();
    }

    public WorklistDraft readResolve() {
        return new WorklistDraft(mDraftData, mDraftInfo);
    }
}
