/*
 * Carries audio bytes and their content type in public fields. The constructor reads both from a
 * TranscriptionistAudioData, and readResolve passes them unchanged to a new instance.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;

public class TranscriptionistAudioDataTransferObject1 {

    public String mContentType;
    public byte[] mContent;

    public TranscriptionistAudioDataTransferObject1() {
    }

    public TranscriptionistAudioDataTransferObject1(TranscriptionistAudioData data) {
        mContentType = data.getContentType();
        mContent = data.getContent();
    }

    public TranscriptionistAudioData readResolve() {
        return new TranscriptionistAudioData(mContentType, mContent);
    }

}
