package com.syrobex.datamodels.worklist;

/**
 * WorklistAudioData wraps a byte array in order to associate the content-type with the data.
 */
public class WorklistAudioData extends WorklistByteArrayData {

    /**
     * Content type that marks MP3 audio data.
     */
    public static final String MP3_CONTENT_TYPE = "audio/mp3";

    public WorklistAudioData(String contentType, byte[] content) {
        super(contentType, content);
    }
}
