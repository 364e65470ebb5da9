/*
 * Builds StreamerStateRunnables that, when run with a streamer state, pass that state and a fixed
 * action command to a SpeechmikeButtonRelayManager's fireEvent on the AWT event dispatch thread.
 */
package com.syrobex.audio.integration;

import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateRunnable;
import com.syrobex.rwl.dictation.SpeechmikeButtonRelayManager;

import java.awt.EventQueue;

public class MicrophoneCommandConverterUtilities {

	public static final StreamerStateRunnable sendActionCommand(final String actionCommand) {
		return sendActionCommand(actionCommand, null);
	}	
	
	public static final StreamerStateRunnable sendActionCommand(final String actionCommand,
			final SpeechmikeButtonRelayManager givenButtonManager) {
		
		final SpeechmikeButtonRelayManager finalManager;
		// A null manager means the shared instance, looked up once here when the runnable is
		// created rather than each time it runs.
		if (givenButtonManager == null) {
			finalManager = SpeechmikeButtonRelayManager.getInstance();
		} else {
			finalManager = givenButtonManager;
		}

		return new StreamerStateRunnable() {
			@Override
			public void run(final StreamerState state) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						finalManager.fireEvent(state, actionCommand);
					}
				});
			}
		};
	}

}
