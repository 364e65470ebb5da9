/*
 * Translates SpeechMike button messages into actions on an audio streamer. A synchronized map
 * pairs each SpeechmikeMessage with a StreamerStateRunnable. buttonEvent turns the raw message id
 * into a message, and handleCommand hands the mapped runnable to the StreamerStateProvider's
 * invokeWithLock. Most entries are fixed at construction. The record, end-of-letter and
 * command-button presses depend on the current SpeechMikeOptions and SpeechmikeButtonRelayManager,
 * so updateSpeechMikeOptions and updateCurrentOrderManager rebuild those four entries whenever
 * either value changes.
 */
package com.syrobex.rwl.integration.speechmike;

import static com.syrobex.lib.speechmike.SpeechmikeMessage.*;

import com.syrobex.audio.integration.MicrophoneCommandConverterUtilities;
import com.syrobex.lib.desktoputilities.audio.AudioCommandConverterUtilities;
import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateProvider;
import com.syrobex.lib.desktoputilities.audio.StreamerStateRunnable;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.speechmike.SpeechmikeMessage;
import com.syrobex.rwl.dictation.SpeechmikeButtonRelayManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SpeechmikeCommandConverter extends SpeechMikeListenerAdapter {

	/**
	 * Raw map from SpeechmikeMessage to StreamerStateRunnable. It is written at construction and
	 * later by updateCommands or the public putCommand, so the synchronized wrapper keeps puts and
	 * gets from racing on the underlying HashMap.
	 */
	private final Map mCommandMap = Collections.synchronizedMap(new HashMap());
	private final StreamerStateProvider mProvider;
	/**
	 * Set by initCommands to the all-false defaults and replaced only through
	 * updateSpeechMikeOptions. The four option-dependent runnables capture its value, so changing
	 * it without going through updateCommands would leave them stale.
	 */
	private SpeechMikeOptions mSpeechMikeOptions;
	/**
	 * Stays null until updateCurrentOrderManager is called, so the runnables built during
	 * construction capture null. With the default options they never reach sendActionCommand, so
	 * that null is not used.
	 */
	private SpeechmikeButtonRelayManager mCurrentOrderManager;
	
	public SpeechmikeCommandConverter(StreamerStateProvider provider) {
		mProvider = provider;
		initCommands();
	}
	
	private void initCommands() {
		putCommand(MCICTRL_CMD_PLAY_PRESSED, AudioCommandConverterUtilities.createChangePlayState(true));
		putCommand(MCICTRL_CMD_PLAY_RELEASED, AudioCommandConverterUtilities.createChangePlayState(false));
		putCommand(MCICTRL_CMD_PSTOGGLE_PRESSED, AudioCommandConverterUtilities.createTogglePlayState());
		// Must run before the ignoreCommand calls below. It maps RECORD_PRESSED, RECORD_RELEASED,
		// LETTEREND_PRESSED and CCBUTTON_PRESSED, and ignoring any of those afterwards would
		// throw.
		updateSpeechMikeOptions(createDefaultSpeechMikeOptions());
		putCommand(MCICTRL_CMD_FFWD_PRESSED, AudioCommandConverterUtilities.createChangeScrubState(ScrubState.FAST_FORWARD));
		putCommand(MCICTRL_CMD_FFWD_RELEASED, AudioCommandConverterUtilities.createChangeScrubState(ScrubState.OFF));

		putCommand(MCICTRL_CMD_FRWD_PRESSED, AudioCommandConverterUtilities.createChangeScrubState(ScrubState.REWIND));
		putCommand(MCICTRL_CMD_FRWD_RELEASED, AudioCommandConverterUtilities.createChangeScrubState(ScrubState.OFF));

		putCommand(MCICTRL_CMD_INSTRUCTION_PRESSED, AudioCommandConverterUtilities.createSeekToStart());
		putCommand(MCICTRL_CMD_INSERT_PRESSED, AudioCommandConverterUtilities.createSeekToEnd());
		putCommand(MCICTRL_CMD_STOP_PRESSED, AudioCommandConverterUtilities.createStop());

		// Messages mapped to NO_OP count as handled: handleCommand returns true for them. An
		// unmapped message instead makes it log a warning and return false.
		ignoreCommand(MCICTRL_CMD_STOP_RELEASED);
		ignoreCommand(MCICTRL_CMD_DIRECT_PLAY_PRESSED);
		ignoreCommand(MCICTRL_CMD_DIRECT_PLAY_RELEASED);
		ignoreCommand(MCICTRL_CMD_DIRECT_RECORD_PRESSED);
		ignoreCommand(MCICTRL_CMD_DIRECT_RECORD_RELEASED);
		ignoreCommand(MCICTRL_CMD_DIRECT_STOP_PRESSED);
		ignoreCommand(MCICTRL_CMD_DIRECT_STOP_RELEASED);
		ignoreCommand(MCICTRL_CMD_INSERT_RELEASED);
		ignoreCommand(MCICTRL_CMD_LETTEREND_RELEASED);
		ignoreCommand(MCICTRL_CMD_PRIORITY_PRESSED);
		ignoreCommand(MCICTRL_CMD_PRIORITY_RELEASED);
		ignoreCommand(MCICTRL_CMD_CCBUTTON_RELEASED);
		ignoreCommand(MCICTRL_CMD_PSTOGGLE_RELEASED);
		ignoreCommand(MCICTRL_CMD_TRIGGER_PRESSED);
		ignoreCommand(MCICTRL_CMD_TRIGGER_RELEASED);
		ignoreCommand(MCICTRL_CMD_INSTRUCTION_RELEASED);
		ignoreCommand(MCICTRL_CMD_FUNCTION1_PRESSED);
		ignoreCommand(MCICTRL_CMD_FUNCTION1_RELEASED);
		ignoreCommand(MCICTRL_CMD_FUNCTION2_PRESSED);
		ignoreCommand(MCICTRL_CMD_FUNCTION2_RELEASED);
		ignoreCommand(MCICTRL_CMD_FUNCTION3_PRESSED);
		ignoreCommand(MCICTRL_CMD_FUNCTION3_RELEASED);
		ignoreCommand(MCICTRL_CMD_FUNCTION4_PRESSED);
		ignoreCommand(MCICTRL_CMD_FUNCTION4_RELEASED);
	}

	/**
	 * Refuses to silence a message that already has an action. For example,
	 * ignoreCommand(MCICTRL_CMD_PLAY_PRESSED) would throw IllegalArgumentException, because the
	 * play mapping is installed earlier in initCommands. Each ignored message must therefore be
	 * absent from the map at call time.
	 */
	private void ignoreCommand(SpeechmikeMessage message) {
		if (getCommand(message) != null) {
			throw new IllegalArgumentException("No no, I will not ignore: " + message + " because I am aware of it!");
		} else {		
			putCommand(message, AudioCommandConverterUtilities.NO_OP);
		}
	}
	
	@Override
	public void buttonEvent(int deviceID, int messageID) {
		// An id with no matching message only logs a warning. deviceID is never consulted, so
		// presses from any device map to the same actions.
		SpeechmikeMessage speechmikeMessage = getSpeechmikeMessage(messageID);
		if (speechmikeMessage == null) {
			DebugManager.getDefault().printWarning("Unknown command [" + messageID + "] received from the SpeechMike. Doing nothing with it.");
		} else {
			handleCommand(speechmikeMessage);
		}
	}
	
	/**
	 * Returns false only when no runnable is mapped. Otherwise it passes the runnable to the
	 * provider's invokeWithLock and returns true, without reporting what the runnable did.
	 */
	public boolean handleCommand(SpeechmikeMessage msg) {
		StreamerStateRunnable transition = getCommand(msg);
		DebugManager.getDefault().printTrace("Got this message from SpeechMike: " + msg);
		if (transition == null) {
			DebugManager.getDefault().printWarning("null runnable for " + msg);
			return false;
		}
		mProvider.invokeWithLock(transition);
		return true;
	}

	public void updateSpeechMikeOptions(SpeechMikeOptions options) {
		mSpeechMikeOptions = options;
		updateCommands();
	}

	public void updateCurrentOrderManager(SpeechmikeButtonRelayManager currentOrderManager) {
		mCurrentOrderManager = currentOrderManager;
		updateCommands();
	}
	
	/**
	 * Each runnable captures the options and manager values as they are now, not the fields
	 * themselves, so both must be current before this runs. The four entries are overwritten in
	 * place.
	 */
	private void updateCommands() {
		putCommand(MCICTRL_CMD_RECORD_PRESSED, createRecordPressedTransition(mSpeechMikeOptions));
		putCommand(MCICTRL_CMD_RECORD_RELEASED, createRecordReleasedTransition(mSpeechMikeOptions));
		putCommand(MCICTRL_CMD_LETTEREND_PRESSED, createEolTransition(mSpeechMikeOptions, mCurrentOrderManager));
		putCommand(MCICTRL_CMD_CCBUTTON_PRESSED, createCommandPressedTransition(mSpeechMikeOptions, mCurrentOrderManager));
	}

	/**
	 * All three flags are false. That gives press-and-hold recording, an end-of-letter button that
	 * seeks to the start, and a command button that does nothing.
	 */
	private static SpeechMikeOptions createDefaultSpeechMikeOptions() {
		return new SpeechMikeOptions() {
			public boolean allowClickToRecord() {
				return false;
			}

			public boolean sendToTransciptionOnEol() {
				return false;
			}

			public boolean sendToTranscriptionOnCommand() {
				return false;
			}
		};
	}

	/**
	 * With sendToTranscriptionOnCommand false the runnable does nothing, yet CCBUTTON_PRESSED
	 * still counts as handled.
	 */
	private static final StreamerStateRunnable createCommandPressedTransition(final SpeechMikeOptions speechMikeOptions,
			final SpeechmikeButtonRelayManager currentOrderManager) {
		return new StreamerStateRunnable() {
			public void run(StreamerState state) {
				if (speechMikeOptions.sendToTranscriptionOnCommand()) {
					MicrophoneCommandConverterUtilities.sendActionCommand("Send to transcriptionist from microphone", currentOrderManager).run(state);
				}
			}
		};
	}

	/**
	 * Release matters only in hold-to-record mode, where it stops recording. In click-to-record
	 * mode it leaves whatever state the press set.
	 */
	private static final StreamerStateRunnable createRecordReleasedTransition(final SpeechMikeOptions speechMikeOptions) {
		return new StreamerStateRunnable() {
			public void run(StreamerState state) {
				if (!speechMikeOptions.allowClickToRecord()) {
					state.setRecord(false);
				}
			}
		};
	}

	/**
	 * In click-to-record mode each press toggles. Starting with recording off, a press turns it
	 * on, the release leaves it on, and the next press turns it off. Otherwise a press always
	 * starts recording and the release stops it.
	 */
	private static final StreamerStateRunnable createRecordPressedTransition(final SpeechMikeOptions speechMikeOptions) {
		return new StreamerStateRunnable() {
			public void run(StreamerState state) {
				if (speechMikeOptions.allowClickToRecord()) {
					state.setRecord(!state.isRecording());
				} else {
					state.setRecord(true);
				}
			}
		};
	}

	/**
	 * Either runs sendActionCommand with the relay manager and a fixed description string, or,
	 * when that option is off, runs a newly created seek-to-start runnable on the same state.
	 */
	private static StreamerStateRunnable createEolTransition(final SpeechMikeOptions speechMikeOptions,
			final SpeechmikeButtonRelayManager currentOrderManager) {
		return new StreamerStateRunnable() {
			public void run(StreamerState state) {
				if (speechMikeOptions.sendToTransciptionOnEol()) {
					MicrophoneCommandConverterUtilities.sendActionCommand("Send to transcriptionist from microphone", currentOrderManager).run(state);
				} else {
					AudioCommandConverterUtilities.createSeekToStart().run(state);
				}
			}
		};
	}

	/**
	 * Public, so callers can replace any mapping, including the fixed ones. A later put for the
	 * same message overwrites the earlier one, and ignoreCommand relies on getCommand to detect
	 * such clashes.
	 */
	public void putCommand(SpeechmikeMessage msg, StreamerStateRunnable runnable) {
		mCommandMap.put(msg, runnable);
	}
	
	/**
	 * Returns null for unmapped messages, which handleCommand treats as unhandled.
	 */
	public StreamerStateRunnable getCommand(SpeechmikeMessage msg) {
		return (StreamerStateRunnable) (mCommandMap.get(msg));
	}
}
