/*
 * Holds the operations shared by every dictation: an initialized check, streamer state, a silence
 * check, and suspend, resume and abort, which can each throw MultiMethodDictationException.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.lib.desktoputilities.audio.StreamerState;

public interface MultiMethodDictation {

	boolean isInitialized();

	StreamerState getStreamerState();

	void suspend() throws MultiMethodDictationException;

	void resume() throws MultiMethodDictationException;

	void abort() throws MultiMethodDictationException;

	boolean isAudioSilent();
}
