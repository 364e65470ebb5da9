/*
 * Captures a WorklistAudioInfo as four typed fields: the audio id plus the RecordedBy,
 * RecordingDate and IsAddendum properties. readResolve builds a fresh WorklistAudioInfo from these
 * fields. Each property is read with a cast, so a value of another type throws ClassCastException.
 * On the way back only non-null fields are set, so a property that was absent or null in the
 * source stays unset on the rebuilt object.
 */
package com.syrobex.datamodels.worklist.transferobject;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistUser;

import java.util.Date;

public class WorklistAudioInfoTransferObject1 {

    private WorklistAudioId mAudioId;

    private WorklistUser mRecordedBy;

    private Date mRecordingDate;

    private Boolean mIsAddendum;

    public WorklistAudioInfoTransferObject1() {}

    public WorklistAudioInfoTransferObject1(WorklistAudioInfo worklistAudioInfo) {
        // The id comes from getAudioId but is restored through the AudioId property in
        // readResolve.
        mAudioId = worklistAudioInfo.getAudioId();
        mRecordedBy = (WorklistUser) worklistAudioInfo.getProperty(WorklistAudioInfo.RecordedBy);
        mRecordingDate = (Date) worklistAudioInfo.getProperty(WorklistAudioInfo.RecordingDate);
        mIsAddendum = (Boolean) worklistAudioInfo.getProperty(WorklistAudioInfo.IsAddendum);
    }

    public WorklistAudioInfo readResolve() {
        WorklistAudioInfo worklistAudioInfo = new WorklistAudioInfo();
        setNonNullProperty(worklistAudioInfo, WorklistAudioInfo.AudioId, mAudioId);
        setNonNullProperty(worklistAudioInfo, WorklistAudioInfo.RecordedBy, mRecordedBy);
        setNonNullProperty(worklistAudioInfo, WorklistAudioInfo.RecordingDate, mRecordingDate);
        setNonNullProperty(worklistAudioInfo, WorklistAudioInfo.IsAddendum, mIsAddendum);
        return worklistAudioInfo;
    }

    private void setNonNullProperty(DataModel dataModel, ModelProperty property, Object value) {
        if (value == null) {
            return;
        }
        dataModel.setProperty(property, value);
    }
}
