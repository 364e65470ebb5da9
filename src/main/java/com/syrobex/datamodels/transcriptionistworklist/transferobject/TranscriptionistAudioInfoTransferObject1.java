/*
 * Flattens TranscriptionistAudioInfo into a recorder string and a recording time in epoch
 * milliseconds, and readResolve rebuilds a fresh info object from them.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioInfo;

import java.util.Date;

public class TranscriptionistAudioInfoTransferObject1 {

    public String mRecordedBy;
    public Long mRecordingDate;

    public TranscriptionistAudioInfoTransferObject1() {
    }

    public TranscriptionistAudioInfoTransferObject1(TranscriptionistAudioInfo audioInfo) {
        mRecordedBy = (String) audioInfo.getProperty(TranscriptionistAudioInfo.RecordedBy);
        Date recordingDate = (Date) audioInfo.getProperty(TranscriptionistAudioInfo.RecordingDate);
        // A missing date stays null instead of being dereferenced. For example, a Date 1000 ms
        // after the epoch is stored as 1000L and later restored as new Date(1000).
        if(recordingDate != null) {
            mRecordingDate = recordingDate.getTime();
        } else {
            mRecordingDate = null;
        }
    }

    public TranscriptionistAudioInfo readResolve() {
        TranscriptionistAudioInfo result = new TranscriptionistAudioInfo();
        result.setProperty(TranscriptionistAudioInfo.RecordedBy, mRecordedBy);
        // RecordingDate is set only when a time was stored, so an absent date stays absent, while
        // RecordedBy is set even when it is null.
        if(mRecordingDate != null) {
            result.setProperty(TranscriptionistAudioInfo.RecordingDate, new Date(mRecordingDate));
        }
        return result;
    }

}
