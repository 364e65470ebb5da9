/*
 * Single-method factory contract that builds a streamer state from a state manager and a recording
 * audio buffer.
 */
package com.syrobex.rwl.dictationplayback;

import com.syrobex.lib.desktoputilities.audio.AudioBuffer;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;

public interface StreamerStateBuilder {

    StreamerState buildStreamerState(StreamerStateManager streamerStateManager, AudioBuffer recordingBuffer);
}
