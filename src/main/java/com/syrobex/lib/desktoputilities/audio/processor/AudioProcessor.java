/*
 * Contract for a consumer of raw audio byte chunks that can be closed when it is no longer needed.
 */
package com.syrobex.lib.desktoputilities.audio.processor;

public interface AudioProcessor {
	
	void processAudio(byte[] pAudioBytes, int pBytesRead);
	
	void close();
}
