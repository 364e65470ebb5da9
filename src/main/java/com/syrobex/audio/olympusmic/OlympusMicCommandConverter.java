/*
 * Turns callbacks from the Olympus microphone driver into streamer state changes and action
 * commands. The three numbers of each callback resolve to an OlympusMicMessage, which is looked up
 * in a synchronized map of StreamerStateRunnables and handed to the StreamerStateProvider's
 * invokeWithLock. Connect and disconnect messages also update a count of attached devices. While a
 * device remains, the A/F1, B/F1 and NEW buttons are re-mapped for the connected model, and losing
 * the last device shows a warning dialog. Messages without a mapping are only logged.
 */
package com.syrobex.audio.olympusmic;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.audio.integration.MicrophoneCommandConverterUtilities;
import com.syrobex.lib.desktoputilities.audio.AudioCommandConverterUtilities;
import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateProvider;
import com.syrobex.lib.desktoputilities.audio.StreamerStateRunnable;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.olympusmic.OlympusMicCommunicator;
import com.syrobex.lib.olympusmic.OlympusMicListener;
import com.syrobex.lib.olympusmic.OlympusMicMessage;
import com.syrobex.lib.olympusmic.OlympusMicModel;

import ezjcom.JComException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class OlympusMicCommandConverter implements OlympusMicListener{

	/**
	 * Maps OlympusMicMessages to StreamerStateRunnables; it is synchronized because connect and
	 * disconnect callbacks replace entries as well as the constructor.
	 */
	private final Map mCommandMap = Collections.synchronizedMap(new HashMap());
	private final StreamerStateProvider mProvider;
	private final ClassLoader mContextClassLoader;
	/**
	 * Starts from the driver's device count, or zero if that cannot be read; connect messages add
	 * one and disconnect messages subtract one.
	 */
	private int mConnectedDeviceCounter;
	/**
	 * True while the disconnect dialog call is in progress, so a repeated disconnect does not open
	 * a second dialog.
	 */
	private boolean mIsDialogShowing;

	public OlympusMicCommandConverter(final StreamerStateProvider provider) {
		mProvider = provider;
		initializeConnectedDeviceCounter();
		mIsDialogShowing = false;
		
		// Callbacks may arrive on a thread without a context class loader. The class loader
		// is saved here and set on the callback thread when needed.
		mContextClassLoader = Thread.currentThread().getContextClassLoader();
		
		initCommands();
	}

	private void initCommands() {
		// Play, record and reverse act while held, with press switching the state on and release
		// switching it off; fast-forward, rewind and stop act on press only, and their releases
		// are ignored below.
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_PLAY_PRESSED, AudioCommandConverterUtilities.createChangePlayState(true));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_PLAY_RELEASED, AudioCommandConverterUtilities.createChangePlayState(false));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_RECORD_PRESSED, AudioCommandConverterUtilities.createChangeRecordState(true));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_RECORD_RELEASED, AudioCommandConverterUtilities.createChangeRecordState(false));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_REVERSE_PRESSED, AudioCommandConverterUtilities.createChangeScrubState(ScrubState.REWIND));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_REVERSE_RELEASED, AudioCommandConverterUtilities.createChangeScrubState(ScrubState.OFF));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_FFORWARD_PRESSED, AudioCommandConverterUtilities.createSeekToEnd());
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_REWIND_PRESSED, AudioCommandConverterUtilities.createSeekToStart());
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_STOP_PRESSED, AudioCommandConverterUtilities.createStop());
		
		// Model-dependent buttons are mapped before the ignore list; the two sets share no keys,
		// so neither overwrites the other.
		initializeButtonBehavior();

		// Mapping these to NO_OP handles them silently instead of producing the null-runnable
		// warning in handleCommand.
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_A_F1_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_B_F1_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_C_F3_PRESSED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_C_F3_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_F4_PRESSED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_F4_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_NEW_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_FFORWARD_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_REWIND_RELEASED);
		ignoreCommand(OlympusMicMessage.OLYMPUS_FUNCTION_STOP_RELEASED);
		
		ignoreCommand(OlympusMicMessage.OLYMPUS_MIC_DRIVER_CONNECTION);
		ignoreCommand(OlympusMicMessage.OLYMPUS_MIC_DRIVER_DISCONNECTION);
		ignoreCommand(OlympusMicMessage.OLYMPUS_MIC_DISCONNECT);
		ignoreCommand(OlympusMicMessage.OLYMPUS_MIC_CONNECT);
	}

	@Override
	public void handleEvent(final long messageLong1, final long messageLong2, final long wParam) {
		// The loader is set only when it is missing, so a loader already present on the callback
		// thread is kept.
		if (Thread.currentThread().getContextClassLoader() == null) {
            DebugManager.getDefault().printTrace("OlympusMicCommandConverter: Setting the context class loader on the callback");
            Thread.currentThread().setContextClassLoader(mContextClassLoader);
		}
	    
		// The driver's long values are narrowed to int before the lookup, and an unrecognized
		// combination is logged and dropped.
		OlympusMicMessage message = OlympusMicMessage.getOlympusMicMessage((int)messageLong1, (int)messageLong2, (int)wParam);
	    if(message == null) {
	    	DebugManager.getDefault().printWarning("Unknown command [" + messageLong1 + ", " + messageLong2 + ", " + wParam + "] " +
	    			"received from the Olympus Mic. Doing nothing with it.");
	    	return;
	    }
	    // A newly attached device may be a different model, so the button layout is rebuilt; with
	    // a count of 1, a connect makes it 2 and the model is read again.
	    if (message.isMicrophoneConnectedMessage()) {
			mConnectedDeviceCounter++;
			initializeButtonBehavior();
		}
	    // With a count of 2, one disconnect leaves 1 and rebuilds the buttons for the remaining
	    // model, and a second leaves 0 and shows the warning.
	    if (message.isMicrophoneDisconnectedMessage()) {
			mConnectedDeviceCounter--;
			if (mConnectedDeviceCounter <= 0)
				handleNoMicrophoneConnected(); 
			else 
				initializeButtonBehavior();
		}
	    // Connection messages are still looked up in the command map after the counting above.
	    handleCommand(message);
	}
	private void handleNoMicrophoneConnected() {
		if (mIsDialogShowing) {
			return;
		}
		mIsDialogShowing = true;
		MultiMonitorOptionDialog.showMessageDialog(null, "The Olympus microphone has been disconnected.",
				"Disconnected Olympus Microphone", JOptionPane.WARNING_MESSAGE);
		mIsDialogShowing = false;
	}
	
	private boolean handleCommand(final OlympusMicMessage message) {
		StreamerStateRunnable runnable = (StreamerStateRunnable) mCommandMap.get(message);
		DebugManager.getDefault().printDebug("Got this message from Olympus Mic: " + message);
		// Returns false for an unmapped message, and handleEvent ignores the return value.
		if (runnable == null) {
			DebugManager.getDefault().printWarning("null runnable for " + message);
			return false;
		}
		
		mProvider.invokeWithLock(runnable);
		return true;
	}

	private void ignoreCommand(final OlympusMicMessage olympusMicMessage) {
		mCommandMap.put(olympusMicMessage, AudioCommandConverterUtilities.NO_OP);
	}

	private void initializeConnectedDeviceCounter() {
		try {
			// Queried once at construction; a JComException from the driver leaves the count at
			// zero.
			mConnectedDeviceCounter = OlympusMicCommunicator.getDeviceCount();
		} catch (JComException e) {
			mConnectedDeviceCounter = 0;
		}
	}
	
	private void initializeButtonBehavior() {
		// Starts as NONE so that a failed model query still picks a layout, chosen by NONE's
		// hasFxButtons.
		OlympusMicModel olympusMicModel = OlympusMicModel.NONE;
		try {
			olympusMicModel = OlympusMicCommunicator.getConnectedModel();
		} catch (JComException e) {
			DebugManager.getDefault().printException("Cannot determine the connected Olympus Mic model.", e);
		}

		if (olympusMicModel.hasFxButtons()) {
			initializeFxButtonBehavior(olympusMicModel);
		} else {
			initializeABButtonBehavior(olympusMicModel);
		}
	}

	/**
	 * AB layout: NEW is bound to sending to the transcriptionist and opening the next order, and
	 * B/F1 to sending and returning to the worklist; A/F1 promotes priority in both layouts.
	 */
	private void initializeABButtonBehavior(final OlympusMicModel olympusMicModel) {
		DebugManager.getDefault().printTrace("Initialize AB button behavior for Olympus Mic: " + olympusMicModel);
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_A_F1_PRESSED, 
				MicrophoneCommandConverterUtilities.sendActionCommand("Promote the priority of the current order"));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_NEW_PRESSED, 
				MicrophoneCommandConverterUtilities.sendActionCommand("Send to transcriptionist from microphone and automatically open next order"));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_B_F1_PRESSED, 
				MicrophoneCommandConverterUtilities.sendActionCommand("Send to transcriptionist from microphone and return to worklist"));
	}

	/**
	 * The Fx layout swaps NEW and B/F1 relative to the AB layout, so B/F1 opens the next order and
	 * NEW returns to the worklist.
	 */
	private void initializeFxButtonBehavior(final OlympusMicModel olympusMicModel) {
		DebugManager.getDefault().printTrace("Initialize Fx button behavior for Olympus Mic: " + olympusMicModel);
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_A_F1_PRESSED, 
				MicrophoneCommandConverterUtilities.sendActionCommand("Promote the priority of the current order"));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_B_F1_PRESSED, 
				MicrophoneCommandConverterUtilities.sendActionCommand("Send to transcriptionist from microphone and automatically open next order"));
		mCommandMap.put(OlympusMicMessage.OLYMPUS_FUNCTION_NEW_PRESSED, 
				MicrophoneCommandConverterUtilities.sendActionCommand("Send to transcriptionist from microphone and return to worklist"));
	}
}
