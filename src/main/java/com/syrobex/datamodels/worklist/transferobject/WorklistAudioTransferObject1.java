/*
 * Pairs the data and info parts of a WorklistAudio, and readResolve hands those same stored
 * references, data first and then info, to a new WorklistAudio.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.worklist.WorklistAudio;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;

public class WorklistAudioTransferObject1 {

    private WorklistAudioData mAudioData;

    private WorklistAudioInfo mAudioInfo;

    /**
     * Leaves both parts null, and readResolve passes the nulls on unchanged.
     */
    public WorklistAudioTransferObject1() {}

    public WorklistAudioTransferObject1(WorklistAudio worklistAudio) {
        mAudioData = worklistAudio.getAudioData();
        mAudioInfo = worklistAudio.getAudioInfo();
    }

    public WorklistAudio readResolve() {
        return new WorklistAudio(mAudioData, mAudioInfo);
    }
}
