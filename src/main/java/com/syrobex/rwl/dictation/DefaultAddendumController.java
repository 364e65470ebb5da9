/*
 * Runs an addendum for one universal workflow item. UI-thread calls are forwarded to an
 * AddendumStateManager, and the manager's state changes are copied into the local order-state
 * tracker for every workflow item id taken from the universal id. mInitialized lets the manager be
 * started once, through startAddendum, startAsynchronousAddendumRequest, or implicitly by the
 * transferring transitions. IO-finished callbacks go to the listener given to
 * startAsynchronousAddendumRequest, and are dropped when none was given.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.util.concurrent.Executor;

/**
 * This class should implement the contract defined by AddendumController.
 * 
 */
public class DefaultAddendumController implements AddendumController {

	static {
		LocalState.checkExpectedStates(13);
	}

	/**
	 * DISALLOWED_START_ADDENDUM_LOCAL_STATES the set of LocalStates that are not allowed when calling
	 * startAddendum(). Also, update the set if anything is added to the LocalState enum.
	 */
	@SuppressWarnings("deprecation")
	private static final ImmutableSet<LocalState> DISALLOWED_START_ADDENDUM_LOCAL_STATES = ImmutableSet.of(
			LocalState.ADDENDUM_TRANSFERRING, LocalState.ADDENDUM_TRANSFERRING_DRAFT, LocalState.CANCEL_PENDING,
			LocalState.DICTATING, LocalState.CANCEL_PENDING, LocalState.LONG_TERM_PARKED, LocalState.PARKED,
			LocalState.TRANSFERRING, LocalState.TRANSFERRING_DRAFT);

	private final LocalOrderStateTracker mLocalStateTracker;
	/**
	 * Every local-state write goes to each of these ids, so they move together.
	 */
	private final ImmutableList<WorkflowItemId> mAllWorkflowItemIds;
	private final AddendumStateManager mAddendumStateManager;
	private final UniversalWorkflowItemId mUniversalWorkflowItemId;
	/**
	 * Set only by startAsynchronousAddendumRequest; stays null after the other start paths.
	 */
	private DictationLockController.DictationIoFinishListener mIoFinishListener;
	/**
	 * Becomes true on the first start through any path and is never reset.
	 */
	private boolean mInitialized;

	public DefaultAddendumController(final UniversalWorkflowItemId universalWorkflowItemId,
			final LocalOrderStateTracker localStateTracker, final WorklistDataService worklistDataService,
			final Executor serializingExecutor, final boolean forceLongTermParked) {
		mLocalStateTracker = localStateTracker;
		mUniversalWorkflowItemId = universalWorkflowItemId;
		mAllWorkflowItemIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(mUniversalWorkflowItemId);
		mAddendumStateManager = new AddendumStateManager(worklistDataService, serializingExecutor,
				universalWorkflowItemId, forceLongTermParked);
		// The listener is attached at construction, so state changes from any later start are
		// mirrored.
		mAddendumStateManager.setListener(createAddendumStateListener());
	}

	@Override
	public void transitionToTransferring() {
		EventQueueUtilities.ensureEventDispatcherThread();
		transitionToTransferring(LocalState.ADDENDUM_TRANSFERRING);
	}

	@Override
	public void setParked(boolean isParked) {
		EventQueueUtilities.ensureEventDispatcherThread();
		// The check and the write run per id in one loop. If a later id holds a disallowed state,
		// earlier ids have already been changed when the exception is thrown. true writes
		// ADDENDUM_PARKED and false writes ADDENDING.
		for (WorkflowItemId workflowItemId : mAllWorkflowItemIds) {
			final LocalState localState = mLocalStateTracker.getLocalState(workflowItemId);
			if (!(localState == LocalState.ADDENDING || localState == LocalState.ADDENDUM_PARKED
					|| localState == LocalState.ADDENDUM_DONE || localState == LocalState.DONE || localState == null)) {
				throw new IllegalStateException("Detected an illegal state when trying to park addendum:"
						+ workflowItemId + " LocalState was impossible: " + localState);
			}
			mLocalStateTracker.setLocalState(workflowItemId,
					isParked ? LocalState.ADDENDUM_PARKED : LocalState.ADDENDING);
		}
	}

	@Override
	public void transitionToDone() {
		EventQueueUtilities.ensureEventDispatcherThread();
		// Outside ADDENDING the call only logs a warning and changes nothing.
		if (mAddendumStateManager.getAddendumState() != AddendumStateManager.AddendumState.ADDENDING) {
			warnAboutIncorrectState();
			return;
		}
		mAddendumStateManager.doneAddendum();
	}

	@Override
	public void cancel() {
		EventQueueUtilities.ensureEventDispatcherThread();
		mAddendumStateManager.cancelAddendum();
	}

	@Override
	public void startAddendum() {
		EventQueueUtilities.ensureEventDispatcherThread();
		// Throws if the predicate built from the disallowed set matches the local states of the
		// universal item, before any start happens.
		if (DefaultDictationLockController.matchesAtLeastOneState(
				DefaultDictationLockController.createContainsPredicate(DISALLOWED_START_ADDENDUM_LOCAL_STATES),
				mLocalStateTracker, mUniversalWorkflowItemId)) {
			throw new IllegalStateException("Can not start an addendum - local state is: " + getLocalState());
		}
		// A repeat call after any start is silently ignored, whereas
		// startAsynchronousAddendumRequest throws in that case.
		if (mInitialized) { // TODO -- decide to be more strict.
			return;
		}
		mInitialized = true;
		mAddendumStateManager.startAddendum();
	}

	private LocalState getLocalState() {
		// Reads only the first id and is used only in the error message. An empty id list would
		// make next() throw.
		return mLocalStateTracker.getLocalState(mAllWorkflowItemIds.iterator().next()); 
	}

	@Override
	public void startAsynchronousAddendumRequest(final DictationLockController.DictationIoFinishListener ioFinishListener) {
		EventQueueUtilities.ensureEventDispatcherThread();
		// Unlike startAddendum, any earlier start makes this call throw.
		if (mInitialized) {
			throw new IllegalStateException("This object has already been started.");
		}
		mInitialized = true;
		// The listener is stored before the manager starts, so callbacks raised during the start
		// can reach it.
		mIoFinishListener = ioFinishListener;
		mAddendumStateManager.startAddendum();
	}

	private AddendumStateListener createAddendumStateListener() {
		return new AddendumStateListener() {
			@Override
			public void stateChanged(AddendumStateManager.AddendumState state) {
				EventQueueUtilities.ensureEventDispatcherThread();
				// PERMANENT_ERROR and CANCELLED both clear the local state to null. Any manager
				// state without a case leaves the tracker unchanged.
				switch (state) {
				case LONG_TERM_PARKED:
					setLocalState(LocalState.LONG_TERM_PARKED);
					break;
				case ADDENDING:
					setLocalState(LocalState.ADDENDING);
					break;
				case DONE:
					setLocalState(LocalState.ADDENDUM_DONE);
					break;
				case PERMANENT_ERROR:
				case CANCELLED:
					setLocalState(null);
					break;
				case CANCEL_PENDING:
					setLocalState(LocalState.CANCEL_PENDING);
					break;
				default:
					break;
				}
			}

			@Override
			public void ioFinished() {
				if (mIoFinishListener != null) {
					mIoFinishListener.ioFinished();
				}
			}

			@Override
			public void ioFinished(final WorklistDraft worklistDraft) {
				if (mIoFinishListener != null) {
					mIoFinishListener.ioFinished(worklistDraft);
				}
			}
		};
	}

	/**
	 * Writes the same state, possibly null, to every workflow item id.
	 */
	private void setLocalState(final LocalState addendum) {
		for (WorkflowItemId workflowItemId : mAllWorkflowItemIds) {
			mLocalStateTracker.setLocalState(workflowItemId, addendum);
		}
	}

	@Override
	public void finishedLoadingDraft() {
		mAddendumStateManager.finishedLoadingDraft();
	}

	@Override
	public void transitionToLongTermParked() {
		EventQueueUtilities.ensureEventDispatcherThread();
		mAddendumStateManager.transitionToLongTermParked();
	}

	@Override
	public void transitionToTransferringDraft() {
		EventQueueUtilities.ensureEventDispatcherThread();
		transitionToTransferring(LocalState.ADDENDUM_TRANSFERRING_DRAFT);
	}

	private void transitionToTransferring(final LocalState transferringDraftState) {
		// The manager is started, if not already started, before the argument is checked, so an
		// invalid state still starts it before the exception. Both callers pass a valid value.
		startAddendumSynchronous();
		if (transferringDraftState != LocalState.ADDENDUM_TRANSFERRING
				&& transferringDraftState != LocalState.ADDENDUM_TRANSFERRING_DRAFT) {
			throw new IllegalArgumentException("Invalid transferring state: " + transferringDraftState);
		}
		setLocalState(transferringDraftState);
	}

	private void startAddendumSynchronous() {
		// A no-op after any earlier start, so it neither restarts the manager nor switches it to
		// synchronous mode.
		if (mInitialized) { // TODO -- decide to be more strict.
			return;
		}
		mInitialized = true;
		mAddendumStateManager.startAddendumSynchronous();
	}

	private void warnAboutIncorrectState() {
		DebugUtilities.printWarning("Expected state: " + AddendumStateManager.AddendumState.ADDENDING
				+ " but was state: " + mAddendumStateManager.getAddendumState());
	}


}
