/*
 * Holds the content type and content bytes of a WorklistAudioData, and readResolve hands both back
 * to the WorklistAudioData constructor, type first.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistAudioData;

public class WorklistAudioDataTransferObject1 {

    private String mContentType;

    /**
     * Keeps the array that getContent returned; no copy is made here.
     */
    private byte[] mData;

    public WorklistAudioDataTransferObject1() {}

    public WorklistAudioDataTransferObject1(WorklistAudioData worklistAudioData) {
        mContentType = worklistAudioData.getContentType();
        mData = worklistAudioData.getContent();
    }

    public WorklistAudioData readResolve() {
        return new WorklistAudioData(mContentType, mData);
    }
}
