/*
 * Joins lock acquisition and dictation callbacks into one listener type for third-party panels.
 */
package com.syrobex.audio.ui;

public interface ThirdPartyAudioPanelListener extends AcquireLockDelegate, DictationAudioPanelListener {
}
