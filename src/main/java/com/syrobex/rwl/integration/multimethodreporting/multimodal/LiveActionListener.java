/*
 * Listens to a live upload capture action and reports its failures and drafts to the workflow
 * manager on the Swing event thread. setJob records the active capture job that failures are
 * matched against, and draftRequested marks whether a draft is awaited. A failure that arrives
 * while a draft is awaited is reported as a draft failure, otherwise as a job failure. Failures
 * received before setJob has been called are logged and dropped.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.mmodal.cds.capture.IAction;
import com.mmodal.cds.capture.IAction.ActionState;
import com.mmodal.cds.capture.ICaptureJob;
import com.mmodal.cds.capture.IEditStreamLiveUploadAction;
import com.mmodal.cds.capture.IEditStreamLiveUploadActionListener;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class LiveActionListener implements IEditStreamLiveUploadActionListener {

	private final MmrWorkflowManager mMmrWorkflowManager;
	/**
	 * Volatile because setJob may write it on one thread while handleFailState reads it on the
	 * event thread.
	 */
	private volatile ICaptureJob mCaptureJob;
	/**
	 * Raised by draftRequested(true); cleared when a draft arrives or when a failure is handled.
	 */
	private AtomicBoolean mDraftRequested;

	public LiveActionListener(MmrWorkflowManager mmrWorkflowManager) {
		mMmrWorkflowManager = mmrWorkflowManager;
		mDraftRequested = new AtomicBoolean(false);
		mCaptureJob = null;
	}

	public void stateChanged(final IAction action) {
		int state = action.getState();

		DebugUtilities.printTrace(String.format("M*Modal notified us with the state changed: [%s] capture internal ID [%s] state [%s].", action.getDisplayName(), action.getJobId(), actionToString(state)));

		// Only FAILED is acted on; every other state is just traced.
		if (state == ActionState.FAILED.intValue()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					handleFailState(action.getJobId(), action.getFailureReason());
				}
			});
		}
	}

	private void handleFailState(String jobId, String reason) {
		// getAndSet reads and clears the flag in one step, so one failure consumes the pending
		// draft request and a later failure is reported through jobFailed.
		boolean wasDraftRequested = mDraftRequested.getAndSet(false);

		if (mCaptureJob == null) {
			DebugUtilities.printError("We should have an active capture internal set in the M*Modal live action listener. Not handling the failed action received from M*Modal.");
			return;
		} else if (!mCaptureJob.getJobId().equals(jobId)) {
			DebugUtilities.printError("The capture internal ID received is not the one corresponding to the active job. Expected capture internal ID: " + mCaptureJob.getJobId() + ", but got: " + jobId);
			return;
		}

		String externalId = mCaptureJob.getExternalId();

		if (wasDraftRequested) {
			DebugUtilities.printTrace(String.format("Got a failure for the current capture: [%s] while waiting for draft.", jobId));
			mMmrWorkflowManager.draftRequestFailed(reason, externalId);
		} else {
			DebugUtilities.printTrace(String.format("Got a failure for the current capture: [%s].", jobId));
			mMmrWorkflowManager.jobFailed(reason, externalId);
		}
	}

	/**
	 * Falls back to UNKNOWN when no constant matches, e.g. state 99 with no matching value gives
	 * "ActionState.UNKNOWN - 99".
	 */
	private static String actionToString(int state) {
		String name = "UNKNOWN";

		for (ActionState actionState : ActionState.values()) {
			if (actionState.intValue() == state) {
				name = actionState.name();
				break;
			}
		}

		return String.format("ActionState.%s - %d", name, state);
	}

	public void draftAvailable(final IEditStreamLiveUploadAction action, final String draftText) {
		final String externalId = action.getExternalId();
		DebugUtilities.printDebug("M*Modal Draft available for external ID " + externalId);
		// Cleared on the calling thread before forwarding, so a failure after the draft has
		// arrived counts as a job failure.
		mDraftRequested.set(false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mMmrWorkflowManager.draftAvailable(externalId, draftText);
			}
		});
	}

	public void jobReady(IEditStreamLiveUploadAction action, String internalId) {
		DebugUtilities.printDebug("Capture job ready for external ID [" + action.getExternalId() + "] " + "and internal id [" + internalId + "].");
	}

	public void waitingForDraft(IEditStreamLiveUploadAction action) {
		DebugUtilities.printDebug("Waiting for M*Modal draft for external ID " + action.getExternalId());
	}

	public void setJob(ICaptureJob captureJob) {
		mCaptureJob = captureJob;
	}

	public void draftRequested(boolean isRequested) {
		mDraftRequested.set(isRequested);
	}
}
