/*
 * Called by AudioControl on user input; the implementation must make that streamer state active,
 * or the control throws.
 */
package com.syrobex.lib.desktoputilities.audio.ui;

import com.syrobex.lib.desktoputilities.audio.StreamerState;

public interface AudioControlFocusListener {
    public void gainedFocus(AudioControl audioControl, StreamerState streamerState);
}
