/*
 * Getter and setter pairs for four boolean options: click to record, beep before recording, and
 * sending to transcription on Eol or on command.
 */
package com.syrobex.rwl.preferences.gui;

public interface InteleDictationPreferenceEditorInteleDictationPreferences {
    boolean getAllowClickToRecord();

    boolean getSendToTranscriptionOnEol();

    boolean getBeepBeforeRecording();

    boolean getSendToTranscriptionOnCommand();

    void setAllowClickToRecord(boolean allowClickToRecord);

    void setSendToTranscriptionOnEol(boolean sendToTranscriptionOnEol);

    void setBeepBeforeRecording(boolean beepBeforeRecording);

    void setSendToTranscriptionOnCommand(boolean sendToTranscriptiononCommand);
}
