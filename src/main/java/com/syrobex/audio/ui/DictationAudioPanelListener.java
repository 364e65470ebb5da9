/*
 * Receives a request to start an addendum and, when dictation ends, the recording's format, bytes
 * and next-order choice.
 */
package com.syrobex.audio.ui;

import javax.sound.sampled.AudioFormat;

public interface DictationAudioPanelListener {
    void startAddendum();

    void dictationCompleted(AudioFormat streamFormat, byte[] audioByte, boolean automaticallyGoToNextOrder,
            boolean isAddendum);
}
