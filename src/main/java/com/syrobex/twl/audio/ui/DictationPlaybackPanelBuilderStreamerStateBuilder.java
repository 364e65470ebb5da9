package com.syrobex.twl.audio.ui;

import com.syrobex.lib.desktoputilities.audio.AudioBuffer;
import com.syrobex.lib.desktoputilities.audio.StreamerState;

/**
 * Builder for decorating StreamerState
 *
 */
public interface DictationPlaybackPanelBuilderStreamerStateBuilder {

	/**
	 * Builds a StreamerState for the given audio buffer.
	 */
	StreamerState buildStreamerState(AudioBuffer audioBuffer);

}
