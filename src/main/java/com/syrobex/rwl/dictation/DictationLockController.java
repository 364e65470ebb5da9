package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.worklist.workflow.DictationLockStatus;

/**
 * This controller manages the lifecycle of locking a case or not managing one if a report is being opened for viewing
 * (but not dictation).
 *
 */
public interface DictationLockController {

	/**
	 * Set the listener that will be notified when the IO is finished. If an IO is in progress, a call to this method
	 * will notify the new listener if that IO finishes.
	 *
	 * @param listener to be notified on IO finishing
	 */
    void setIoFinishedListener(DictationIoFinishListener listener);

	/**
	 * Check if the controller is in the dictating state.
	 *
	 * @return true if we have currently acquired the lock on the case
	 */
    boolean isDictating();

	/**
	 * Check if the controller has begun its lifecycle.
	 *
	 * @return true if we have started dictation
	 */
    boolean isStarted();

	/**
	 * This flag is true when the lock was not held by something else at the instant the manager tried to acquire the
	 * lock. This flag must be checked by other parties to know if they should cancel dictation or not.
	 *
	 * @return true if we were unable to acquire the lock
	 */
    boolean hasLockingAttemptFailed();

	/**
	 * Helper that determines if the lock was held by a dictation before the controller requested it.
	 *
	 * @return true if the lock is held at that instant by any dictation
	 */
    boolean isLocked();

	/**
	 * Acquire the lock. The intent is to tell this dictation controller that upon the return of this method, the IO
	 * operation needed for dictating can begin with confidence that no one else is holding the lock or in a different
	 * dictation process relative to the same order.
	 *
	 * If a UI request the lock, it should display the status of the locking. If it should cancel because the lock
	 * could not be acquired, it should use the hasLockingAttemptFailed() method.
	 *
	 * @note in the dictation process, someone else could have acquired the lock between the call to this method and
	 * the moment/call for the IO system.
	 *
	 * @return Helps to establish the success of the locking operation and the reason for failure.
	 */
    DictationLockStatus startSynchronousDictation();

	/**
	 * Transitions the initialized state to the lock state machine. This call will start a dictation session if
	 * no dictation session was started due to the initialization
	 */
    void startDictation();

	/**
	 * Transitions the viewing state to the transferring state in the state machine.
	 * The flow is as follows: { DICTATING -> TRANSFERRING }
	 *
	 * @note if there is no dictation lock controller will trigger a transfer operation
	 * @pre before calling this transition, the user must have successfully acquired the lock
	 */
    void transitionToTransferring();

	/**
	 * Transitions the loading state to the transferring draft state in the state machine.
	 */
    void transitionToTransferringDraft();

	/**
	 * Handles the user cancelling a dictation session
	 * The flow is as follows: { DICTATING -> TRANSFERRING }
	 */
    void cancel();

	/**
	 * Transitions to the DONE state which happens when both the dictation state has entered the DONE state.
	 * This is intended to be called when both the IO is done and audio done playing
	 *
	 * @pre before calling this transition, the user must have successfully acquired the lock
	 */
    void transitionToDone();

	/**
	 * @return the last error of the controller
	 */
    LastError getLastError();

	/**
	 * @param parkingState You should pass true if it the parking state and false if it unparking state.
	 */
    void setParked(boolean parkingState);

    /**
     * This method handles a Long Term Parking case
     * or if we're done a Viewing/Audio update/Dictation/Addendum process
     */
    void transitionToLongTermParked();

	/**
	 * @return Provides the draft retrieved from the server side.
	 */
    WorklistDraft getDraft();

	/**
	 * Called when transition caused by successful loading of draft occurs.
	 */
    void resumedDraft();

	/**
	 * Generic listener for all IO tasks performed in the dictation lock state machine.
	 * The listener is notified of the state that the state machine is in after the task has completed.
	 *
	 */
	public interface DictationIoFinishListener {

		/**
		 * Called if the IO task did not change the state of the state machine.
		 * */
		public void ioFinished();

		/**
		 * Called if the state machine was in the loading state after the IO task
		 * */
		public void ioFinished(WorklistDraft draft);
	}

}
