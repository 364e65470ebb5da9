package com.syrobex.rwl.integration.multimethodreporting;

/**
 * A listener to notify the registered callbacks when dictations are either signed or sent to be 
 * transcribed.
 */
public interface DictationCompletedListener {

    /**
     * Notifies the listeners that the current dictation is sent to transcription.
     * 
     */
    void sentToTranscriptionist();

    /**
     * Notifies the listeners that the current dictation is signed.
     * 
     */
    void reportSigned();
}
