/*
 * Holds the content type and content bytes of a WorklistDraftData, and readResolve hands both back
 * to the WorklistDraftData constructor, type first.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistDraftData;

public class WorklistDraftDataTransferObject1 {

    private String mContentType;

    /**
     * Keeps the array that getContent returned; no copy is made here.
     */
    private byte[] mData;

    public WorklistDraftDataTransferObject1() {}

    public WorklistDraftDataTransferObject1(WorklistDraftData worklistDraftData) {
        mContentType = worklistDraftData.getContentType();
        mData = worklistDraftData.getContent();
    }

    public WorklistDraftData readResolve() {
        return new WorklistDraftData(mContentType, mData);
    }
}
