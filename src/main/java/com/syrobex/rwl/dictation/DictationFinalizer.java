/*
 * Wraps a transfer manager to send finished dictations, signatures and drafts, and keeps retrying
 * failed transfers in the background. initialize hands a one-off task to a shared thread cache;
 * that task cleans the stores, reloads the transfer queues, then schedules a daemon timer that
 * calls restoreErrorItems right away and every five minutes. The send methods delegate directly
 * and propagate the manager's exceptions. shutdown cancels the timer before asking the manager to
 * stop within thirty seconds.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.dictation.transfermanager.FileAccessException;
import com.syrobex.rwl.dictation.transfermanager.OutOfSpaceException;
import com.syrobex.rwl.dictation.transfermanager.Supplier;
import com.syrobex.rwl.dictation.transfermanager.TransferListener;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import javax.sound.sampled.AudioFormat;

/**
 * Encapsulates dictation finalization using the TransferManager. It wraps
 * the transfer manager.
 */
public class DictationFinalizer {

	/**
	 * Milliseconds: 30000 is 30 seconds, passed to the manager's shutdown.
	 */
	private static final int SHUTDOWN_WAIT_TIMEOUT_MS = 30000;
	/**
	 * Milliseconds between retry runs: 300000 is 5 minutes.
	 */
	private static final int TRANSFER_RETRY_FREQUENCY = 300000;

	private final TransferManager mTransferManager;
	private final Timer mTimer;

	public DictationFinalizer(TransferManager manager) {
		mTransferManager = manager;
		// A daemon timer, so the retry thread alone does not keep the JVM running.
		mTimer = new Timer(true);
	}

	/**
	 * Prepares the finalizer for usage. In particular initializes the update queues and schedules the update task on
	 * the timer.
	 */
	public void initialize() {
		Runnable initTask = new Runnable() {
			@Override
			public void run() {
				// Cleaning runs before the queues are restored, and retries are scheduled only
				// after the reload.
				cleanTransferManager();
				restoreDictations();
				scheduleUpdateTask();
			}
		};
		CallableUtilities.getDefaultThreadCache().execute(initTask);
	}

	private void restoreDictations() {
		try {
			// A read failure is only logged; the retry task is still scheduled afterwards.
			mTransferManager.updateTransferQueues();
		} catch (IOException e) {
			handleUpdateTransferQueuesException("Reading error occured", e);
		}
	}

	private void handleUpdateTransferQueuesException(String reason, Exception e) {
		DebugManager.getDefault().printException(reason + " while restoring unsent dictation." + "We might have some unsent dictations " + "until the dictation system is restarted.", e);
	}

	private void cleanTransferManager() {
		DebugManager.getDefault().printTrace("Cleaning the transfer manager stores");
		try {
			// A failure here is logged and initialization goes on to restore the queues.
			mTransferManager.cleanStores();
		} catch (IOException e) {
			DebugManager.getDefault().printException("Unable to clean the stores. We might have some old temporary files on disk.", e);
		}
	}

	private void scheduleUpdateTask() {
		TimerTask updateTask = new TimerTask() {
			@Override
			public void run() {
				int numberRestored = mTransferManager.restoreErrorItems();
				if (numberRestored > 0) {
					DebugManager.getDefault().printTrace("DictationFinalizer: Restored " + numberRestored + " items");
				}
			}
		};
		// First run at delay 0, right after the queues were restored.
		mTimer.schedule(updateTask, 0, TRANSFER_RETRY_FREQUENCY);
	}

	public void finishDictation(UniversalWorkflowItemId itemId, AudioFormat audioFormat, byte[] audioData, boolean encrypted, boolean leaveAudio) throws OutOfSpaceException, FileAccessException, IOException {
		//AudioData is optional, if it is null pass a null AudioBytes
		AudioBytes audio = null;
		// Both parts are needed; if either is null, the manager is sent null audio.
		if ((audioData != null) && (audioFormat != null)) {
			audio = new AudioBytes(audioFormat, audioData);
		}

		mTransferManager.send(itemId, audio, encrypted, leaveAudio);
	}

	public void finishDictation(UniversalWorkflowItemId itemId, File audioFile, boolean encrypted, boolean leaveAudio) throws OutOfSpaceException, FileAccessException, IOException {
		mTransferManager.send(itemId, audioFile, encrypted, leaveAudio);
	}

	public void finishSigning(UniversalWorkflowItemId itemId, String reportValues, boolean encrypted, String keyAlias, boolean sendAudio) throws OutOfSpaceException, FileAccessException, IOException {
		mTransferManager.sign(itemId, reportValues, encrypted, keyAlias, sendAudio);
	}

	public void finishSavingDraft(UniversalWorkflowItemId itemId, boolean encrypted, Supplier supplier, boolean sendAudio) throws OutOfSpaceException, FileAccessException, IOException {
		mTransferManager.saveDraft(itemId, encrypted, supplier, sendAudio);
	}

	public Map getPendingItems() {
		return mTransferManager.getPendingItems();
	}

	public void setTransferListener(TransferListener listener) {
		mTransferManager.setTransferListener(listener);
	}

	public void shutdown() throws TimeoutException {
		// The timer is cancelled first so no retry run starts while the manager shuts down.
		mTimer.cancel();
		mTransferManager.shutdown(SHUTDOWN_WAIT_TIMEOUT_MS);
	}

	public boolean supportsBatchSending() {
		return mTransferManager.supportsBatchSending();
	}
}
