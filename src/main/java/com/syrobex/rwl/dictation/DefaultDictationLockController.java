/*
 * Connects a DictationLockManager for one order to the local order state tracker. It starts
 * dictation once, either synchronously or asynchronously, after rejecting orders whose linked
 * items are being transferred, are pending cancellation or were already dictated. Lock manager
 * state changes arrive through a listener and are written as LocalState on every linked workflow
 * item. Lock errors become user messages for the error listener, and io-finished events go to the
 * single io listener unless the lock is cancelled or cancel pending.
 */
package com.syrobex.rwl.dictation;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dictation.DictationLockManager.LockState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.localstate.LocalStateTrackerUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;

import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

public class DefaultDictationLockController implements DictationLockController {

    /**
     * Local states meaning another process owns the order; a match on any linked item blocks the
     * start with a recoverable error rather than an exception.
     */
    private static final ImmutableSet STATES_NOT_OWNED_BY_ME = ImmutableSet.of(
            LocalState.TRANSFERRING, LocalState.TRANSFERRING_DRAFT, LocalState.CANCEL_PENDING);
    /**
     * Chosen by computeErrorMessage when no linked item is CANCEL_PENDING;
     * ORDER_IS_BEING_SYNCHRONIZED is chosen when one is.
     */
    public static final String ORDER_IS_BEING_TRANSFERRED = "The order can not be dictated because it is being transferred to the PACS.";
    public static final String ORDER_IS_BEING_SYNCHRONIZED = "This order cannot be dictated because synchronization with the PACS has not finished.";

	private final LocalOrderStateTracker mStateTracker;
	private final DictationLockManager mLockManager;
	private final DictationControllerErrorListener mDictationErrorListener;
	/**
	 * Set at most once; while it is null, shouldFireIoFinished drops every io-finished event.
	 */
	private DictationIoFinishListener mIoFinishedListener;
	/**
	 * Shared by both start methods, so only the first start call on an instance does any work.
	 */
	private boolean mInitialized;
	/**
	 * Becomes true only when an error actually reaches the error listener; isIoFinished combines
	 * it with isLocked.
	 */
	private boolean mErrorFired;
	private LastError mLastError;
    /**
     * Filled by the ioFinished(draft) callback; it stays null if io finished through the
     * draft-less callback.
     */
    private WorklistDraft mDraft = null;
    public DefaultDictationLockController(final LocalOrderStateTracker stateTracker,
                                          final DictationLockManager lockManager,
                                          final DictationControllerErrorListener listener) {
		mStateTracker = stateTracker;
		mLockManager = lockManager;
		mDictationErrorListener = listener;
		// This listener is later replaced if the local state check rejects the start.
		mLockManager.setListener(createDictationLockListener());
	}

	@Override
	public boolean isStarted() {
		// Every state other than UNSTARTED counts as started, including error and cancelled
		// states.
		return LockState.UNSTARTED != mLockManager.getLockState();
	}

	/**
	 * This must only be called once
	 */
	@Override
	public void setIoFinishedListener(final DictationIoFinishListener listener) {
		EventQueueUtilities.ensureEventDispatcherThread();
		if (mIoFinishedListener != null) {
			throw new IllegalStateException("We should not set an io finished listener twice for the dictation lock controller");
		}
		mIoFinishedListener = listener;
	}

	@Override
	public boolean isDictating() {
		return mLockManager.getLockState() == LockState.DICTATING;
	}

	@Override
	public boolean hasLockingAttemptFailed() {
		return mErrorFired;
	}

	@Override
	public boolean isLocked() {
		return mLockManager.hasLock();
	}

	@Override
	public DictationLockStatus startSynchronousDictation() {
		EventQueueUtilities.ensureEventDispatcherThread();
		// Unlike startDictation, a second call here throws instead of returning quietly.
		if (mInitialized) {
			throw new IllegalStateException("startSynchronousDictation() or startDictation() has already been invoked.");
		}

		// Set before the local state check, so a start rejected by that check still uses up the
		// only start.
		mInitialized = true;

        // FYI: this check must always be added as early as possible before any locking is attempted!
        final DictationLockStatus dictationLockStatus = checkForUnusualLocalStates();
        if (!dictationLockStatus.isSuccess()) {    // ie. checkForUnusualLocalStates() failed
            return dictationLockStatus;
        }

		if (mLockManager.startSynchronousDictation()) {
			return new DictationLockStatus();
		}

		// The lock was refused; a locking exception names the current holder, and any other error
		// becomes a generic message.
		final Exception lastError = mLockManager.getLastError();
		if (lastError instanceof WorkflowLockingException) {
			final String[] results = extractLockOwnerAndState((WorkflowLockingException)lastError);
			return new DictationLockStatus(results[0], results[1]);
		}
		return new DictationLockStatus(computeErrorMessageFromException(lastError));
	}

	/**
	 * Checks the local states of the order's items against the states we consider invalid for dictating.
	 * <p/>
	 * Reports an error if another process currently has the order, and throws if the order was already dictated.
	 */
    private DictationLockStatus checkForUnusualLocalStates() {
        LocalState.checkExpectedStates(13);

        // Search to see if there is an error (ie. the state is "NOT OWNED BY ME")
        if (matchesAtLeastOneState(createContainsPredicate(STATES_NOT_OWNED_BY_ME), mStateTracker, getUniversalWorkflowItemId())) {
            final String errorMsg = computeErrorMessage();

            DebugUtilities.printError("Illegal LocalState detected. We tried to state a dictation when the " +
                    "local state was: " + getLocalState() + ".");
            // The status is returned right away, while the listeners are notified later on the
            // EDT.
            fireLocalStateIsTemporaryErrorOnEdt(errorMsg);
            return new DictationLockStatus(errorMsg);
        }

        // Check to see if we have already dictated and if that's the case then we can not start dictation again
        if (matchesAtLeastOneState(createPostDictationPredicate(), mStateTracker, getUniversalWorkflowItemId())) {
            // seriously bad mojo - we should not be dictating if the state prohibits it.
            throw new IllegalStateException("Tried to open an order for dictation when the local state was: " + getLocalState());
        }

        return new DictationLockStatus();
    }

	@Override
	public void startDictation() {
		EventQueueUtilities.ensureEventDispatcherThread();
		// Repeat calls are ignored, so callers may invoke this whenever a dictation view opens.
		if (mInitialized) {
			return;
		}
		mInitialized = true;

        // FYI: this check must always be added as early as possible before any locking is attempted!
        if (!checkForUnusualLocalStates().isSuccess()) {    // ie. checkForUnusualLocalStates() failed
            return;
        }

		// Asynchronous: the outcome arrives later through the listener created in
		// createDictationLockListener.
		mLockManager.startDictation();
	}

    /**
     * Detaches from the lock manager and reports the error, then the end of io, on the EDT.
     *
     * @param errorMsg a message to tell the user why we can not take this action.
     */
    private void fireLocalStateIsTemporaryErrorOnEdt(final String errorMsg) {
        // After a rejected start, any further callback from the lock manager throws instead of
        // changing local state.
        mLockManager.setListener(new DictationLockListener() {
                @Override
                public void stateChanged(final LockState newState) {
                    throw new IllegalStateException();
                }
                @Override
                public void ioFinished() {
                    throw new IllegalStateException();
                }
                @Override
                public void ioFinished(final WorklistDraft worklistdraft) {
                    throw new IllegalStateException();
                }
            });
        // Two separate posts run in order: the error first sets mErrorFired, then io finishes.
        // Because the order is not locked and an error was fired, isIoFinished is true by the time
        // the io listener runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireUnknownError(errorMsg);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireLockIoIsFinished();
            }
        });
    }

    private String computeErrorMessage() {
        // A single CANCEL_PENDING item selects the synchronisation message, even if other items
        // are TRANSFERRING.
        return isLocalStateCancelPending()
                ? ORDER_IS_BEING_SYNCHRONIZED
                : ORDER_IS_BEING_TRANSFERRED;
    }

    /**
     * Returns a predicate which returns true if {@code set} contains the tested state.
     */
    public static Predicate<LocalState> createContainsPredicate(final Set<LocalState> set) {
        return new Predicate<LocalState>() {
            @Override
            public boolean apply(final LocalState state) {
                return set.contains(state);
            }
        };
    }

    /**
     * Returns a predicate which returns true if the tested state indicating that the item was previously dictated.
     */
    private static Predicate<LocalState> createPostDictationPredicate() {
        return new Predicate<LocalState>() {
            @Override
            public boolean apply(final LocalState state) {
                return LocalStateTrackerUtilities.isAlreadyDictated(state);
            }
        };
    }

    /**
     * Returns true if one or more of the worklist items for {@code universalWorkflowItemId} match
     * the predicate {@code bool}.
     *
     * @return true if at least one item matches the predicate test.
     */
    public static boolean matchesAtLeastOneState(final Predicate<LocalState> bool,
                                                 final LocalOrderStateTracker tracker,
                                                 final UniversalWorkflowItemId universalWorkflowItemId) {
        // Stops at the first match; an order with no item ids yields false.
        List<WorkflowItemId> list = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(universalWorkflowItemId);
        for (WorkflowItemId wfd : list) {
            final LocalState localState = tracker.getLocalState(wfd);

            if (bool.apply(localState)) {
                return true;
            }
        }

        return false;
    }

    private boolean isLocalStateCancelPending() {
        // Same scan as matchesAtLeastOneState, restricted to CANCEL_PENDING.
        for (WorkflowItemId wfd : WorklistOrderUtils.extractAllWorkflowItemIdsAsList(getUniversalWorkflowItemId())) {
            if (LocalState.CANCEL_PENDING == mStateTracker.getLocalState(wfd)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void transitionToTransferring() {
        EventQueueUtilities.ensureEventDispatcherThread();
        transitionToTransferring(LocalState.TRANSFERRING);
    }

    /**
     * Marks the order's items as "transferring draft".
     */
    @Override
    public void transitionToTransferringDraft() {
        EventQueueUtilities.ensureEventDispatcherThread();
        transitionToTransferring(LocalState.TRANSFERRING_DRAFT);
    }

    private void transitionToTransferring(final LocalState state) {
		// A transfer can be requested before any start. A synchronous start is made here; its
		// status is ignored, and the lock state check below catches a failure.
		if (!mInitialized) {
			startSynchronousDictation();
		}

        // Validated after the implicit start, so a bad argument still consumes the start.
        if (state != LocalState.TRANSFERRING && state != LocalState.TRANSFERRING_DRAFT) {
            throw new IllegalArgumentException("Invalid transferring state: " + state);
        }

		// Without the lock, the transition is logged and the local state is left unchanged.
		if (mLockManager.getLockState() != LockState.DICTATING) {
			printErrorAboutIncorrectState();
			return;
		}

		setLocalState(state);
	}

	@Override
	public void cancel() {
		// The resulting CANCELLED state clears local state through the listener and silences later
		// error and io events.
		mLockManager.cancelDictation();
	}

	@Override
	public void transitionToDone() {
		// The DONE local state is not written here but by the listener, once the manager reports
		// DONE.
		if (mLockManager.getLockState() != LockState.DICTATING) {
			printErrorAboutIncorrectState();
			return;
		}

		mLockManager.doneDictation();
	}

	@Override
	public LastError getLastError() {
		return mLastError;
	}

	@Override
	public void setParked(final boolean isParked) {
		// Ignored unless the lock manager is DICTATING; it only toggles the local state between
		// DICTATING and PARKED.
		if (!isDictating()) {
			return;
		}
		final LocalState localState = getLocalState();
		if (localState != LocalState.DICTATING && localState != LocalState.PARKED) {
			throw new IllegalStateException("It's not possible that a dictation " + getUniversalWorkflowItemId() + " should be marked as parked when it's in: " + localState);
		}
		// Written directly to the tracker, since the lock manager has no parked state for this.
		setLocalState(isParked ? LocalState.PARKED : LocalState.DICTATING);
	}

	@Override
	public void transitionToLongTermParked() {
		// Allowed from four local states; the LONG_TERM_PARKED local state itself is written later
		// by the listener.
		if (!isDictating()) {
			return;
		}
		final LocalState localState = getLocalState();
		if (localState != LocalState.DICTATING && localState != LocalState.PARKED && localState != LocalState.LONG_TERM_PARKED && localState != LocalState.TRANSFERRING_DRAFT) {
			throw new IllegalStateException("It's not possible that a dictation should be marked as long term parked when it's in: " + localState);
		}
		mLockManager.transitionToLongTermParked();
	}

	@Override
	public WorklistDraft getDraft() {
		// Before io finishes, mDraft may not be set yet, so reading it early is rejected.
		if (!DefaultDictationLockController.isIoFinished(this)) {
            throw new IllegalStateException("Can't try to get the draft if io has not finished.");
		}
		return mDraft;
	}

    @Override
    public void resumedDraft() {
        mLockManager.resumeDraft();
    }

    private UniversalWorkflowItemId getUniversalWorkflowItemId() {
        return mLockManager.getWorkflowItemId();
    }

	/**
	 * Gets the lock's owner name and state and performs a few sanity checks on the lock state type.
	 * @param exception a locking exception
	 * @return a String[] of the lock's owner name and lock state
	 */
	public static String[] extractLockOwnerAndState(final WorkflowLockingException exception) {
		String ownerName = exception.getLockOwnerName();
		final String lockType = exception.getLockState();
		// A blank owner becomes "another user" and an unrecognised lock type becomes
		// "dictate-locked". For example, owner "   " with type "exclusive" yields {"another user",
		// "dictate-locked"}. A valid owner is returned trimmed.
		if (StringCheck.isStringBlank(ownerName) || ownerName.trim().length() == 0) {
			DebugUtilities.printWarning("Invalid lock owner name: " + ownerName);
			ownerName = "another user";
		}
		if (!isValidLockType(lockType)) {
			DebugUtilities.printWarning("Unknown lock state: " + lockType);
			return new String[] { ownerName.trim(), "dictate-locked" };
		}
		else {
			return new String[] { ownerName.trim(), lockType };
		}
	}

	/**
	 * Accepts exactly three strings; null matches none of them and returns false.
	 */
	private static boolean isValidLockType(final String lockType) {
		if ("dictate-reserved".equals(lockType)) {
			return true;
		}
		else if ("dictate-locked".equals(lockType)) {
			return true;
		}
		else if ("dictate-parked".equals(lockType)) {
			return true;
		}
		return false;
	}

	public static boolean isIoFinished(final DictationLockController controller) {
		// Exactly one of the two must hold. Locked with no error, or unlocked with an error fired,
		// means io is done. Neither means the attempt is still running; both gives false as well.
		return controller.isLocked() ^ controller.hasLockingAttemptFailed();
	}

	private DictationLockListener createDictationLockListener() {
		return new DictationLockListener() {
			@Override
			public void stateChanged(final LockState newState) {
				// Reads the manager's current state rather than the newState argument.
				switch (mLockManager.getLockState()) {
					// While the state is PERMANENT_ERROR the fire methods' CANCELLED guard does
					// not apply, so the error always reaches the listener.
					case PERMANENT_ERROR:
						handlePermanentError();
						// falls through: the local state is cleared as for a cancellation
					case CANCELLED:
						// Null clears the tracked state of every linked item.
						setLocalState(null);
						break;
					case DONE:
						setLocalState(LocalState.DONE);
						break;
					case DICTATING:
						setLocalState(LocalState.DICTATING);
						break;
					case LONG_TERM_PARKED:
						setLocalState(LocalState.LONG_TERM_PARKED);
						break;
					case CANCEL_PENDING:
						setLocalState(LocalState.CANCEL_PENDING);
						break;
					// Any other lock state leaves the tracker untouched.
					default:
						break;
				}
			}

			@Override
            public void ioFinished(final WorklistDraft draft) {
                // Stored before firing so the io listener can already read it through getDraft.
                mDraft = draft;
                fireLockIoIsFinished(draft);
			}

			@Override
			public void ioFinished() {
				fireLockIoIsFinished();
			}
		};
	}

	private void handlePermanentError() {
		final Exception lastError = mLockManager.getLastError();
		if (lastError instanceof WorkflowLockingException) {
			final WorkflowLockingException exception = (WorkflowLockingException)lastError;
			final String[] results = extractLockOwnerAndState(exception);
			fireLockIsAlreadyTaken(results[0], results[1]);
		}
		else {
			fireUnknownError(computeErrorMessageFromException(lastError));
		}
	}

	private static String computeErrorMessageFromException(final Exception e) {
		// Connection failures get a specific message. Every other exception, and a null last error
		// (which fails instanceof), falls through to the generic one.
		if (e instanceof ServiceException) {
			final String exp = "Problem connecting to the PACS to grab the dictation lock.";
			DebugUtilities.printException(exp, e);
			return "You will not be able to dictate this order. MelvaVo cannot \ncurrently grab the dictation lock due to a connection problem.\nPlease contact your PACS administrator.";
		}
        final String exp = "Unexpected exception stopped the user from grabbing the dictation lock.";
        DebugUtilities.printException(exp, e);
        return "You will not be able to dictate this order.\nPlease contact your PACS administrator.";
	}

	private void fireLockIsAlreadyTaken(final String lockOwnerName, final String lockState) {
		// After a cancel, errors are dropped and mErrorFired stays false.
		if (mLockManager.getLockState() == LockState.CANCELLED) {
			return;
		}
		mErrorFired = true;
		mLastError = new LastError(lockOwnerName, lockState);
		mDictationErrorListener.lockIsAlreadyTaken(lockOwnerName, lockState);
	}

	private void fireUnknownError(final String message) {
		if (mLockManager.getLockState() == LockState.CANCELLED) {
			return;
		}
		mErrorFired = true;
		mLastError = new LastError(message);
		mDictationErrorListener.unknownError(message);
	}

	private void fireLockIoIsFinished(final WorklistDraft draft) {
		if (!shouldFireIoFinished()) {
			return;
		}
		mIoFinishedListener.ioFinished(draft);
	}

	private void fireLockIoIsFinished() {
		if (!shouldFireIoFinished()) {
			return;
		}
		mIoFinishedListener.ioFinished();
	}

	private boolean shouldFireIoFinished() {
		// CANCEL_PENDING suppresses io events just like CANCELLED.
		return mLockManager.getLockState() != LockState.CANCELLED
                && mLockManager.getLockState() != LockState.CANCEL_PENDING
				&& mIoFinishedListener != null;
	}

	private LocalState getLocalState() {
		final ImmutableList<WorkflowItemId> worklistItemIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(getUniversalWorkflowItemId());
		// Collects the distinct states of all linked items; a null state counts as one value. For
		// example, items in DICTATING and PARKED give a set of size 2 and throw, and an order with
		// no items gives size 0 and throws before get(0).
		final Set<LocalState> localStates = Sets.newHashSet();
		for (final WorkflowItemId wfi : worklistItemIds) {
			localStates.add(mStateTracker.getLocalState(wfi));
		}
		if (localStates.size() != 1) {
			throw new IllegalStateException("Found different local states for the linked items: " + worklistItemIds);
		}
		return mStateTracker.getLocalState(worklistItemIds.get(0));
	}

	private void setLocalState(final LocalState state) {
		final UniversalWorkflowItemId universalWorkflowItemId = getUniversalWorkflowItemId();
		// Writes the same state to every linked item, which keeps the single-value rule that
		// getLocalState checks.
		for (final WorkflowItemId wfi : WorklistOrderUtils.extractAllWorkflowItemIdsAsList(universalWorkflowItemId)) {
			mStateTracker.setLocalState(wfi, state);
		}
	}

	private void printErrorAboutIncorrectState() {
		DebugUtilities.printError("Expected DictationLockManager's LockState: " + LockState.DICTATING +
				" but was state: " + mLockManager.getLockState());
	}
}
