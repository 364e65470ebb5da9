package com.syrobex.datamodels.transcriptionistworklist;

/**
 * The recorded audio of a dictation: its content type and bytes.
 */
public class TranscriptionistAudioData {

    private final String mContentType;
    private final byte[] mContent;

    /**
     * Keeps the array itself, not a copy, so a change through getContent reaches every holder.
     */
    public TranscriptionistAudioData(String contentType, byte[] content) {
        mContentType = contentType;
        mContent = content;
    }

    public String getContentType() {
        return mContentType;
    }

    public byte[] getContent() {
        return mContent;
    }
}
