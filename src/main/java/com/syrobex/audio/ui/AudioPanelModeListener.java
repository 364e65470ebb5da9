/*
 * Callback told which panel changed and the mode it switched to.
 */
package com.syrobex.audio.ui;

import com.syrobex.rwl.dictation.AudioPanelMode;

public interface AudioPanelModeListener {

    void modeChanged(BasicAudioPanel audioPanel, AudioPanelMode mode);
}
