/*
 * Supplies three boolean switches for SpeechMike behaviour, named for transcription sending and
 * click-to-record.
 */
package com.syrobex.rwl.integration.speechmike;

public interface SpeechMikeOptions {

    boolean sendToTransciptionOnEol();

    boolean sendToTranscriptionOnCommand();

    boolean allowClickToRecord();
}
