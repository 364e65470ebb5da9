/*
 * Holds the dictation state for one workflow item and routes its lifecycle calls to one of two
 * controllers: an addendum controller or a dictation lock controller. Each controller is created
 * lazily from the injected factories, using the item id and the linking flag. Most transitions
 * first check that the two are not both active, then forward to the addendum controller when one
 * exists, otherwise to the dictation controller if present. Starting an addendum throws once
 * dictation has started, and starting dictation throws once an addendum exists, so the two paths
 * exclude each other.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

public class DefaultDictationState implements DictationState {

	private final UniversalWorkflowItemId mUniversalItemId;
	private final LocalOrderStateTracker mLocalStateTracker;
	private final DictationLockManagerFactory mDictationLockManagerFactory;
	private final AddendumControllerFactory mAddendumControllerFactory;
	/**
	 * Passed unchanged to both factories and never read otherwise.
	 */
	private final boolean mPacsStoresLinkingInformation;

	/**
	 * Null until ensureDictationLockControllerExists builds it; once built, it is never replaced
	 * or cleared.
	 */
	private DictationLockController mDictationLockController;
	/**
	 * Non-null means an addendum is active, since isAddendumStarted is only this null check; this
	 * class never resets it.
	 */
	private AddendumController mAddendumController;

	/**
	 * Cleared after the first error is dispatched, so later errors are dropped until a handler is
	 * set again.
	 */
	private WorklistLockingErrorHandler mWorklistLockingErrorHandler;

	public DefaultDictationState(UniversalWorkflowItemId universalItemId, LocalOrderStateTracker localStateTracker, DictationLockManagerFactory dictationLockManagerFactory, AddendumControllerFactory addendumControllerFactory, boolean pacsStoresLinkingInformation) {
		mUniversalItemId = universalItemId;
		mLocalStateTracker = localStateTracker;
		mDictationLockManagerFactory = dictationLockManagerFactory;
		mAddendumControllerFactory = addendumControllerFactory;
		mPacsStoresLinkingInformation = pacsStoresLinkingInformation;
	}

	@Override
	public void setWorklistLockingErrorHandler(WorklistLockingErrorHandler worklistLockingErrorHandler) {
		mWorklistLockingErrorHandler = worklistLockingErrorHandler;
	}

	@Override
	public DictationLockController getDictationLockController() {
		return mDictationLockController;
	}

	@Override
	public void finishLoadingDraft() {
		// The addendum controller takes precedence; otherwise the dictation controller is told the
		// draft was resumed.
		if (isAddendumStarted()) {
			mAddendumController.finishedLoadingDraft();
		} else {
			mDictationLockController.resumedDraft();
		}
	}

	@Override
	public boolean isAddendumStarted() {
		return mAddendumController != null;
	}

	@Override
	public void startAddendum() {
		// Only a dictation controller that reports isStarted blocks this; one that merely exists
		// does not.
		throwIfDictationStarted();
		// Repeat calls do nothing, so the factory and startAddendum run only on the first call.
		if (mAddendumController == null) {
			mAddendumController = mAddendumControllerFactory.create(mUniversalItemId, mPacsStoresLinkingInformation);
			mAddendumController.startAddendum();
		}
	}

	@Override
	public void startAsynchronousAddendumRequest(DictationLockController.DictationIoFinishListener listener) {
		throwIfDictationStarted();
		// Shares the controller field with startAddendum, so if either start method ran first,
		// this does nothing and the listener is never passed on.
		if (mAddendumController == null) {
			mAddendumController = mAddendumControllerFactory.create(mUniversalItemId, mPacsStoresLinkingInformation);
			mAddendumController.startAsynchronousAddendumRequest(listener);
		}
	}

	@Override
	public void transitionToDone() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.transitionToDone();
		} else {
			// Unlike the other transitions, done needs some controller and throws when neither
			// exists.
			if (mDictationLockController == null) {
				throw new IllegalStateException("At this point we should have a dictation or an addendum controller .");
			}
			mDictationLockController.transitionToDone();
		}
	}

	@Override
	public void cancel() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.cancel();
		} else if (mDictationLockController != null) {// There might not be an addendum nor a dictation controller
			mDictationLockController.cancel();
		}
	}

	@Override
	public void resumeTransferring(boolean isAddendum, boolean isDraft) {
		if (isAddendum) {// we might already have an addendum controller
			if (mAddendumController == null) {
				// Created without startAddendum, so a resumed addendum goes straight to a
				// transferring state.
				mAddendumController = mAddendumControllerFactory.create(mUniversalItemId, mPacsStoresLinkingInformation);
			}
		} else {
			ensureDictationLockControllerExists();
		}
		// For example, isAddendum=false and isDraft=true ensures a dictation controller exists,
		// then calls its transitionToTransferringDraft.
		if (isDraft) {
			resumeTransferringDraft();
		} else {
			resumeTransferring();
		}
	}

	private void throwIfAddendumStarted() {
		if (isAddendumStarted()) {
			throw new IllegalStateException("Addendum is already started.");
		}
	}

	private void throwIfDictationStarted() {
		if (isDictationStarted()) {
			throw new IllegalStateException("Dictation is already started.");
		}
	}

	private void resumeTransferring() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.transitionToTransferring();
		} else if (mDictationLockController != null) {
			mDictationLockController.transitionToTransferring();
		}
	}

	private void resumeTransferringDraft() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.transitionToTransferringDraft();
		} else if (mDictationLockController != null) {
			mDictationLockController.transitionToTransferringDraft();
		}
	}

	@Override
	public void setParked(boolean parkingState) {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.setParked(parkingState);
		} else if (mDictationLockController != null) {
			mDictationLockController.setParked(parkingState);
		}
	}

	@Override
	public void transitionToTransferring() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.transitionToTransferring();
		} else if (mDictationLockController != null) {
			mDictationLockController.transitionToTransferring();
		}
	}

	@Override
	public void transitionToTransferringDraft() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.transitionToTransferringDraft();
		} else if (mDictationLockController != null) {
			mDictationLockController.transitionToTransferringDraft();
		}
	}

	@Override
	public void transitionToLongTermParked() {
		checkForOnlyOneController();
		if (isAddendumStarted()) {
			mAddendumController.transitionToLongTermParked();
		} else if (mDictationLockController != null) {
			mDictationLockController.transitionToLongTermParked();
		}
	}

	/**
	 * Creates a new dictation controller with the locking state machine and lock listener correctly configured.
	 *
	 * @return new controller (not null)
	 */
	private final DictationLockController buildNewDictationController() {
		// A fresh manager and error listener are built for each controller, keyed by the same item
		// id and linking flag.
		DictationLockManager manager = mDictationLockManagerFactory.create(mUniversalItemId, mPacsStoresLinkingInformation);
		return new DefaultDictationLockController(mLocalStateTracker, manager, createDictationControllerErrorListener());
	}

	/**
	 * Creates the default error listener for the dictation controller.
	 *
	 */
	private DictationControllerErrorListener createDictationControllerErrorListener() {
		return new DictationControllerErrorListener() {
			@Override
			public void lockIsAlreadyTaken(String failureMessage, String failureTitle) {
				// The accession number is folded into the message, and it is flagged as a lock
				// error so it reaches lockError rather than unknownLockingError.
				String lockingErrorMessage = DictationSystemUtilities.buildLockingErrorMessage(failureMessage, failureTitle, mUniversalItemId.getAccessionNumber());
				dispatchError(lockingErrorMessage, true);
			}

			@Override
			public void unknownError(String lockingErrorMessage) {
				dispatchError(lockingErrorMessage, false);
			}

			private void dispatchError(String lockingErrorMessage, boolean lockError) {
				if (mWorklistLockingErrorHandler != null) {
					if (lockError) {
						mWorklistLockingErrorHandler.lockError(lockingErrorMessage, mUniversalItemId);
					} else {
						mWorklistLockingErrorHandler.unknownLockingError(lockingErrorMessage, mUniversalItemId);
					}
					// The handler field belongs to the outer object, so clearing it here means
					// only the first error reaches each registered handler.
					mWorklistLockingErrorHandler = null;
				}
			}
		};
	}

	@Override
	public void startDictation() {
		throwIfAddendumStarted();
		ensureDictationLockControllerExists();
		if (!mDictationLockController.isDictating()) { //we could have started dictation before
			mDictationLockController.startDictation();
		}
	}

	@Override
	public DictationLockStatus startSynchronousDictation() {
		throwIfAddendumStarted();
		ensureDictationLockControllerExists();
		// When the controller already reports dictating, this freshly constructed status is
		// returned without a new lock attempt.
		DictationLockStatus lockStatus = new DictationLockStatus();
		if (!mDictationLockController.isDictating()) { //we could have started dictation before
			lockStatus = mDictationLockController.startSynchronousDictation();
		}
		return lockStatus;
	}

	@Override
	public void ensureDictationLockControllerExists() {
		if (mDictationLockController == null) {
			mDictationLockController = buildNewDictationController();
		}
	}

	/**
	 * We can have multiple dictation and locking controller but only one should be active at a time.
	 */
	private void checkForOnlyOneController() {
		// An addendum together with a dictation controller that exists but has not started passes
		// this check.
		if (isAddendumStarted() && isDictationStarted()) {
			throw new IllegalStateException("We should not have an addendum and a dictation controller for " + mUniversalItemId);
		}
	}

	/**
	 * @return true if dictation was started
	 * @note this does not tell you if it has been shutdown
	 */
	private boolean isDictationStarted() {
		// Requires a started controller, not merely a created one, matching the start guards
		// above.
		return mDictationLockController != null && mDictationLockController.isStarted();
	}

	public interface AddendumControllerFactory {
		AddendumController create(UniversalWorkflowItemId itemId, boolean pacsStoresLinkingInformation);
	}

	public interface DictationLockManagerFactory {
		DictationLockManager create(UniversalWorkflowItemId itemId, boolean pacsStoresLinkingInformation);
	}
}
