/*
 * Maps foot pedal actions to streamer-state commands and runs the matching command through the
 * provider when a pedal event arrives. The constructor fills the map with default commands for
 * play, stop, forward and rewind, and putCommand can replace or add entries later.
 * footPedalChanged passes each event's action to handleCommand, which looks the command up, logs
 * the action and returns false without running anything when no command is mapped.
 */
package com.syrobex.twl.workflow.footpedal;

import com.syrobex.lib.desktoputilities.audio.AudioCommandConverterUtilities;
import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateProvider;
import com.syrobex.lib.desktoputilities.audio.StreamerStateRunnable;
import com.syrobex.lib.desktoputilities.audio.ui.FootPedalAction;
import com.syrobex.lib.desktoputilities.audio.ui.FootPedalEvent;
import com.syrobex.lib.desktoputilities.audio.ui.FootPedalEventListener;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FootPedalCommandConverter implements FootPedalEventListener {

	/**
	 * Wrapped with Collections.synchronizedMap so each single put or get from putCommand and
	 * getCommand is made atomic under the map's own lock.
	 */
	private final Map mCommandMap = Collections.synchronizedMap(new HashMap());
	private final StreamerStateProvider mProvider;

	public FootPedalCommandConverter(StreamerStateProvider provider) {
		mProvider = provider;
		initCommands();
	}

	private void initCommands() {
		putCommand(FootPedalAction.PLAY, AudioCommandConverterUtilities.createChangePlayState(true));
		putCommand(FootPedalAction.STOP, AudioCommandConverterUtilities.createStop());
		putCommand(FootPedalAction.FORWARD,
				AudioCommandConverterUtilities.createChangeScrubState(ScrubState.FAST_FORWARD));
		putCommand(FootPedalAction.REWIND,
				AudioCommandConverterUtilities.createChangeScrubState(ScrubState.REWIND));
	}

	@Override
	public void footPedalChanged(FootPedalEvent evt) {
		handleCommand(evt.getFootPedalAction());
	}

	public boolean handleCommand(FootPedalAction action) {
		final StreamerStateRunnable command = getCommand(action);

		DebugManager.getDefault().printTrace("Got this action event from the foot pedal: " + action);

		if (command == null) {
			DebugManager.getDefault().printWarning("null runnable for " + action);
			return false;
		}

		// The command is handed to the provider's invokeWithLock rather than run on this thread.
		mProvider.invokeWithLock(command);

		return true;
	}

	/**
	 * Replaces any command already mapped to the same action.
	 */
	public void putCommand(FootPedalAction action, StreamerStateRunnable r) {
		mCommandMap.put(action, r);
	}

	public StreamerStateRunnable getCommand(FootPedalAction action) {
		return (StreamerStateRunnable) mCommandMap.get(action);
	}
}
