/*
 * Wraps a TranscriptionistAudio by holding its data part and info part as domain objects, not as
 * their own transfer objects. readResolve passes both to the TranscriptionistAudio constructor in
 * data, info order.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudio;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioInfo;

public class TranscriptionistAudioTransferObject1 {

    private TranscriptionistAudioData mAudioData;
    private TranscriptionistAudioInfo mAudioInfo;

    public TranscriptionistAudioTransferObject1() {
    }

    public TranscriptionistAudioTransferObject1(TranscriptionistAudio audio) {
        mAudioData = audio.getAudioData();
        mAudioInfo = audio.getAudioInfo();
    }

    public TranscriptionistAudio readResolve() {
        return new TranscriptionistAudio(mAudioData, mAudioInfo);
    }

}
