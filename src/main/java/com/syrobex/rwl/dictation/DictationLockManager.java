/*
 * Tracks the server-side dictation lock for one workflow item through a small state machine
 * (UNSTARTED, DICTATING, then DONE, LONG_TERM_PARKED, PERMANENT_ERROR or
 * CANCEL_PENDING→CANCELLED). Public entry points are called on the event thread. Server calls run
 * on the serializing executor, and their results come back through event-thread listeners that
 * change state and notify the DictationLockListener. Once the lock is acquired, a
 * DictationLockExtender keeps extending it until the dictation is done, parked or cancelled.
 * Servers that support WorkflowServices5 get batch calls; older servers get per-item
 * WorkflowServices1 calls, with the item's earlier reservation restored on rollback or cancel.
 */
package com.syrobex.rwl.dictation;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import TimeUtilities.StopWatch;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.OrderStatusUtilities;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class DictationLockManager {
    /**
     * Only the pairs listed in ALLOWED_STATE_TRANSITIONS are legal moves; CANCELLED, DONE,
     * PERMANENT_ERROR and LONG_TERM_PARKED have no outgoing transition.
     */
    public enum LockState {
        DICTATING, CANCEL_PENDING, CANCELLED, DONE, PERMANENT_ERROR, UNSTARTED, LONG_TERM_PARKED;
    }

    /**
     * Shared by the async start retry loop and resumeDraft; with 3 attempts and a 1500 ms pause
     * after each failure, a fully failing start costs about 4.5 s of waiting plus call time.
     */
    public static final int MAX_ATTEMPTS = 3;
    /**
     * Upper bound for waitForCancelled; on timeout it returns false instead of throwing.
     */
    private static final long CANCEL_WAIT_TIMEOUT_SECONDS = 10;
    private static final int RETRY_TIME_MS = 1500;

    /**
     * Each entry is a [from, to] pair; doStateTransition looks up a freshly built pair with
     * contains, which relies on list equality. For example, DONE→CANCEL_PENDING is absent, so it
     * throws.
     */
    private static final List ALLOWED_STATE_TRANSITIONS = CollectionUtilities.finalList(
            CollectionUtilities.finalList(LockState.UNSTARTED, LockState.DICTATING),
            CollectionUtilities.finalList(LockState.DICTATING, LockState.CANCEL_PENDING),
            CollectionUtilities.finalList(LockState.DICTATING, LockState.DONE),
            CollectionUtilities.finalList(LockState.DICTATING, LockState.PERMANENT_ERROR),
            CollectionUtilities.finalList(LockState.DICTATING, LockState.LONG_TERM_PARKED),
            CollectionUtilities.finalList(LockState.CANCEL_PENDING, LockState.CANCELLED));

    private final WorklistDataService mService;
    private final UniversalWorkflowItemId mUniversalItemId;
    private final Executor mSerializingExecutor;
    private final DictationLockExtender mLockExtender;
    private final SessionIdTracker mSessionIdTracker;
    private final boolean mPacsStoresLinkingInformation;
    /**
     * Set and read on the event thread; all notifications are skipped while it is null.
     */
    private DictationLockListener mListener;
    /**
     * Volatile because state changes happen on the event thread, but hasLock and getLockState may
     * be read from others (waitForCancelled runs off the EDT).
     */
    private volatile LockState mLockState = LockState.UNSTARTED;
    private volatile boolean mLocked = false;
    /**
     * Captured before locking; it decides whether a WorkflowServices1 cancel re-reserves the item
     * or cancels it outright. It stays false on WorkflowServices5 servers.
     */
    private volatile boolean mWasReserved = false;
    private volatile Exception mLastException = null;
    /**
     * First holds the in-flight start task, then the extender's periodic task once the lock is
     * acquired; cancel, done and park all cancel whichever is current.
     */
    private Cancellable mCurrentTask;

    public DictationLockManager(
            final WorklistDataService service,
            final UniversalWorkflowItemId universalItemId,
            final Executor serializingExecutor,
            final SessionIdTracker sessionIdTracker,
            final boolean pacsStoresLinkingInformation) {
        mService = service;
        mUniversalItemId = universalItemId;
        mSessionIdTracker = sessionIdTracker;
        mSerializingExecutor = serializingExecutor;
        mPacsStoresLinkingInformation = pacsStoresLinkingInformation;

        // The cancel-then-wait ordering in waitForCancelled depends on the executor running tasks
        // one at a time, so a non-BoundedExecutor only triggers a warning, not an error.
        if (!(mSerializingExecutor instanceof BoundedExecutor)) {
            DebugUtilities.printWarning("DictationLockManager.mSerializingExecutor is not a BoundedExecutor. Executor must **serialize** the execution of its runnables.");
        }

        // The extender is created up front but not started; start() is only called after a
        // successful lock acquisition.
        mLockExtender = new DictationLockExtender(
                universalItemId,
                sessionIdTracker,
                createLockExtensionCallable(),
                buildExtendLockCallListener());
    }

    public void setPeriodicDelay(int mills) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mLockExtender.setPeriodicDelay(mills);
    }

    public void setListener(DictationLockListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mListener = listener;
    }

    public final LockState getLockState() {
        return mLockState;
    }

    public boolean hasLock() {
        return mLocked;
    }

    public UniversalWorkflowItemId getWorkflowItemId() {
        return mUniversalItemId;
    }

    /**
     * @return the most recent error that occurred, null if no error has occurred.
     */
    public Exception getLastError() {
        return mLastException;
    }

    /**
     * Asynchronous start: the lock request runs on the serializing executor, and the outcome
     * arrives in createStartDictationCallListener on the event thread.
     */
    public void startDictation() {
        EventQueueUtilities.ensureEventDispatcherThread();

        if (getLockState() != LockState.UNSTARTED) {
            throw new IllegalStateException("Can't startDictation, this DictationLockManager is already in: " + getLockState());
        }

        if (mCurrentTask != null) {
            throw new IllegalStateException("There shouldn't be a task yet. We're still UNSTARTED.");
        }

        mCurrentTask = CallableUtilities.executeAsync(
                createStartDictationCallable(),
                createStartDictationCallListener(),
                Invoker.EVENT_THREAD_INVOKER,
                mSerializingExecutor);

        // The move to DICTATING follows submission; the result listener's PERMANENT_ERROR or
        // extender handling assumes the state is already DICTATING.
        doStateTransition(getLockState(), LockState.DICTATING);
    }

    private CallAdapter createStartDictationCallListener() {
        return new CallAdapter<WorklistDraft>() {
            // Stays null on failure and on the WorkflowServices1 path, which returns no draft;
            // handleFinally uses it to pick which ioFinished overload to fire.
            private WorklistDraft mDraft;

            @Override
            public void handleSuccess(final WorklistDraft draft) {
                mDraft = draft;
                DebugUtilities.printTrace("Dictation lock successfully acquired on the server for order: " + mUniversalItemId);
                // Replaces the start task with the extender task, so later cancels stop the
                // periodic extensions rather than the finished start.
                mCurrentTask = mLockExtender.start();
                mLocked = true;
            }

            @Override
            public void handleException(final Exception excp) {
                DictationLockManager.this.handleException(excp);
            }

            @Override
            public void handleFinally() {
                // Runs after both success and failure, so listeners always get exactly one
                // ioFinished per start.
                if (mDraft == null) {
                    fireIoFinished();
                } else {
                    fireIoFinished(mDraft);
                }
            }
        };
    }

    private Callable createStartDictationCallable() {
        return new Callable() {
            @Override
            public WorklistDraft call() throws Exception {
                // Runs on the executor thread before the first attempt, so the reservation is
                // observed before this call changes the item's state.
                mWasReserved = isReserved();

                Exception exception = null;
                for (int i = 0; i < MAX_ATTEMPTS; i++) {
                    try {
                        return acquireDictationLock(mService, mUniversalItemId, mPacsStoresLinkingInformation, mWasReserved);
                    } catch (final WorkflowLockingException e) {
                        throw e;
                    } catch (Exception e) {
                        exception = e;
                        // The pause also follows the final failed attempt, so three failures cost
                        // three pauses before the last exception is rethrown.
                        Thread.sleep(getRetryTimeMS());
                    }
                }

                // Only reachable if MAX_ATTEMPTS is zero or less, since every loop pass either
                // returns or records an exception.
                if (exception == null) {
                    throw new IllegalStateException("\"exception\" should not be null at this point.");
                }

                throw exception;
            }
        };
    }

    private static WorklistDraft acquireDictationLock(
            final WorklistDataService service,
            final UniversalWorkflowItemId universalItemId,
            final boolean pacsStoresLinkingInformation,
            final boolean wasReserved) throws ServiceException {
        // Shared by the async and synchronous starts; wraps the server call with trace logging and
        // a stopwatch timing.
        final String runnableActionName = "Starting the dictation (requesting lock and retrieving draft data if available): " + universalItemId;
        DebugUtilities.printTrace(runnableActionName);

        //Get the workflow ids and make the call to start the dictation
        final ImmutableList workflowItemIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(universalItemId);

        final StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
        stopWatch.start();

        WorklistDraft draft = startDictationOrGetDraft(service, pacsStoresLinkingInformation, wasReserved, workflowItemIds);
        DebugUtilities.printTrace(">> " + runnableActionName + " took: " + stopWatch.getCumulativeTimeUiString());

        return draft;
    }

    private static WorklistDraft startDictationOrGetDraft(WorklistDataService service, boolean pacsStoresLinkingInformation,
            boolean wasReserved, ImmutableList workflowItemIds) throws ServiceException {
        // WorkflowServices5 servers start or resume in one batch call and may return a saved
        // draft; older servers start each item separately and this returns null.
        if (WorklistDataServiceUtils.isWorkflowServices5Supported(service)) {
            DebugUtilities.printTrace("Server supports Long Term Parking, running startOrGetDictationDraft()");
            return service.getWorkflowServices5().startOrGetDictationDraft(workflowItemIds, pacsStoresLinkingInformation);
        }
        DebugUtilities.printTrace("Server does not support Long Term Parking, running old-style startDictation()");
        startDictationWorkflowServices1(service.getWorkflowServices(), workflowItemIds, wasReserved);
        return null;
    }

    /**
     * Blocking variant run on the event thread: no retries, and only ServiceException is turned
     * into PERMANENT_ERROR with a false result; other exceptions propagate after ioFinished fires.
     */
    public boolean startSynchronousDictation() {
        EventQueueUtilities.ensureEventDispatcherThread();

        if (getLockState() != LockState.UNSTARTED) {
            throw new IllegalStateException("Can't startDictation, this DictationLockManager is already in: " + getLockState());
        }

        // Moving to DICTATING before the call lets handleException's DICTATING→PERMANENT_ERROR
        // transition succeed on failure.
        doStateTransition(getLockState(), LockState.DICTATING);
        WorklistDraft draft = null;

        try {
            mWasReserved = isReserved();

            draft = acquireDictationLock(mService, mUniversalItemId, mPacsStoresLinkingInformation, mWasReserved);

            DebugUtilities.printTrace("Dictation lock successfully acquired on the server for order: " + mUniversalItemId);
            mCurrentTask = mLockExtender.start();
            mLocked = true;
        } catch (final ServiceException e) {
            handleException(e);
            return false;
        } finally {
            if (draft == null) {
                fireIoFinished();
            } else {
                fireIoFinished(draft);
            }
        }

        return true;
    }

    /**
     * Cancels the current task first in every state, so an in-flight start or a running extender
     * stops even when no server call follows.
     */
    public void cancelDictation() throws IllegalStateException {
        EventQueueUtilities.ensureEventDispatcherThread();

        final LockState lockSate = getLockState();
        if (mCurrentTask != null) {
            mCurrentTask.cancel();
        }
        if (lockSate == LockState.UNSTARTED) {
            return; // There is no lock on the server.
        }

        if (lockSate == LockState.PERMANENT_ERROR) {
            return; // There is no lock on the server.
        }

        // From CANCEL_PENDING this completes to CANCELLED; from CANCELLED it is a no-op; from DONE
        // or LONG_TERM_PARKED doStateTransition throws.
        if (lockSate != LockState.DICTATING) {
            // Either a dictation has not started (unknown cause) or a cancelDictation has already been fired and pending.
            doStateTransition(getLockState(), LockState.CANCELLED);
            return;
        }

        doStateTransition(getLockState(), LockState.CANCEL_PENDING);
        // No handle is kept for this task; the listener finishes the move to CANCELLED whatever
        // the server call's outcome.
        CallableUtilities.executeAsync(createCancelDictationRunnable(), createCancelDictationListener(), Invoker.EVENT_THREAD_INVOKER, mSerializingExecutor);
    }

    /**
     * Must run off the EDT because it blocks while the event thread has to deliver the completion;
     * returns true once queued cancel work has drained, false after the 10 s timeout.
     */
    public boolean waitForCancelled() throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Cannot be executed from the EDT !");
        }

        final LockState lockState = getLockState();
        if (lockState == LockState.PERMANENT_ERROR) {
            return true; //nothing to cancel
        }

        if (lockState == LockState.CANCELLED || lockState == LockState.CANCEL_PENDING) {
            final CountDownLatch latch = new CountDownLatch(1);

            // A no-op task on the serializing executor can only run after the already queued
            // cancel call, so its completion marks the point when the cancel has finished.
            CallableUtilities.executeAsync(
                    new Callable<Void>() { @Override public Void call() { return null; } },
                    new CallAdapter() {
                        @Override
                        public void handleFinally() {
                            latch.countDown();
                        }
                    },
                    Invoker.EVENT_THREAD_INVOKER,
                    mSerializingExecutor);

            return latch.await(CANCEL_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }

        throw new IllegalStateException("cancelDictation() was not called. Current state is " + lockState);
    }

    /**
     * The state moves to DONE before the null check, so a missing task throws only after the
     * transition has been recorded and notified.
     */
    public void doneDictation() {
        EventQueueUtilities.ensureEventDispatcherThread();
        doStateTransition(getLockState(), LockState.DONE);

        if (mCurrentTask == null) {
            throw new IllegalStateException("Current task was null when marking dication as DONE in DictationLockManager. "
                                                    + "It should not be null. Make sure that it is the intended behavior.");
        }

        //We need to cancel the extend calls when we transition to DONE.
        mCurrentTask.cancel();
    }

    public boolean getWasReserved() {
        return mWasReserved;
    }

    private Callable createCancelDictationRunnable() {
        return new Callable() {
            @Override
            public Void call() throws ServiceException {
                // With no session the server call is skipped, but the listener still marks the
                // manager CANCELLED and unlocked.
                if (mSessionIdTracker.getSessionId() == null) {
                    // Bail out quickly when there is no session.
                    final String message = "DictationLockManager: dictation not cancelled because the sessionId is null. " + mUniversalItemId;
                    DebugUtilities.printTrace(message);
                    return null;
                }

                // Get the workflow ids
                final ImmutableList workflowItemIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(mUniversalItemId);

                cancelDictations(mService, workflowItemIds);

                return null;
            }
        };
    }

    /**
     * WorkflowServices5 cancels all items in one call; otherwise each item is handled separately
     * using the reservation captured at start.
     */
    private void cancelDictations(WorklistDataService service, ImmutableList workflowItemIds) throws ServiceException {
        if (WorklistDataServiceUtils.isWorkflowServices5Supported(mService)) {
            DebugUtilities.printTrace("Found modern service running cancelDictations for items: " + workflowItemIds);
            mService.getWorkflowServices5().cancelDictations(workflowItemIds, mPacsStoresLinkingInformation);
        } else {
            cancelDictationsWorkflowServices1(mService.getWorkflowServices(), workflowItemIds, mWasReserved);
        }
    }

    private CallAdapter createCancelDictationListener() {
        return new CallAdapter() {
            @Override
            public void handleFinally() {
                // Runs on success and on failure, so a failed server cancel still leaves the
                // manager unlocked and CANCELLED locally.
                mLocked = false;
                doStateTransition(getLockState(), LockState.CANCELLED);
            }
        };
    }

    /**
     * Same-state requests return silently, making repeated calls idempotent; any pair not in the
     * table throws IllegalStateException before state or listener are touched.
     */
    private void doStateTransition(final LockState currentState, final LockState newState) throws IllegalStateException {
        if (currentState.equals(newState)) {
            return;
        }

        if (!ALLOWED_STATE_TRANSITIONS.contains(CollectionUtilities.finalList(currentState, newState))) {
            throw new IllegalStateException("Cannot transition between these two states: " + currentState + " and " + newState);
        }

        mLockState = newState;
        if (mListener != null) {
            mListener.stateChanged(newState);
        }
    }

    private void fireIoFinished(final WorklistDraft draft) {
        if (mListener != null) {
            mListener.ioFinished(draft);
        }
    }

    private void fireIoFinished() {
        if (mListener != null) {
            mListener.ioFinished();
        }
    }

    /**
     * Extension failures are handled like start failures: the manager moves to PERMANENT_ERROR and
     * drops mLocked.
     */
    private CallAdapter buildExtendLockCallListener() {
        return new CallAdapter() {
            @Override
            public void handleSuccess(final Object result) {
                DebugUtilities.printTrace("Extended dictation lock successfully for order: " + mUniversalItemId);
            }

            @Override
            public void handleException(final Exception excp) {
                DictationLockManager.this.handleException(excp);
            }
        };
    }

    /**
     * Rebuilds the id list on each extension. On WorkflowServices1 the items are extended one at a
     * time, so a failure on one item skips the items after it for that round.
     */
    private Callable createLockExtensionCallable() {
        return new Callable() {
            @Override
            public Object call() throws Exception {
                final ImmutableList allIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(mUniversalItemId);

                if (WorklistDataServiceUtils.isWorkflowServices5Supported(mService)) {
                    mService.getWorkflowServices5().extendDictations(allIds, mPacsStoresLinkingInformation);
                } else {
                    for (final Object allId : allIds) {
                        final WorkflowItemId wid = (WorkflowItemId) allId;
                        mService.getWorkflowServices().extendDictation(wid);
                    }
                }

                return null;
            }
        };
    }

    /**
     * Records the error for getLastError, then moves to PERMANENT_ERROR, which is only legal from
     * DICTATING.
     */
    private void handleException(final Exception excp) {
        DebugUtilities.printWarning("Error while getting lock for " + mUniversalItemId + ". Cause:" + excp.toString());
        mLastException = excp;
        doStateTransition(getLockState(), LockState.PERMANENT_ERROR);

        mLocked = false;
    }

    /**
     * Reservation only matters for WorkflowServices1 rollback and cancel, so WorkflowServices5
     * servers skip the order query entirely.
     */
    private boolean isReserved() {
        return !WorklistDataServiceUtils.isWorkflowServices5Supported(mService) && checkIsReserved();
    }

    private boolean checkIsReserved() {
        DebugUtilities.printTrace("Checking to see if order: " + mUniversalItemId.toString() + "is reserved");

        // Maps each workflow item id to its accession number to query the matching worklist
        // orders; returns true as soon as any order counts as reserved by the current user.
        final List ordNums = CollectionUtilities.collect(
                WorklistOrderUtils.extractAllWorkflowItemIdsAsList(mUniversalItemId),
                com.syrobex.datamodels.worklist.util.WorklistOrderUtils.EXTRACT_ACCESSION_FROM_WII);
        final ImmutableList worklistOrders = WorklistDataServiceUtils.queryWorklistOrdersWithoutReports(mService, ordNums);
        if (worklistOrders.isEmpty()) {
            return false;
        }

        final String username = mService.getUser().getUsername();
        for (Iterator iterator = worklistOrders.iterator(); iterator.hasNext(); ) {
            final WorklistOrder wlo = (WorklistOrder) iterator.next();

            if (isOrderReservedByMe(username, wlo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An order locked by another user, or one with no computable lowest state, never counts as
     * reserved; otherwise it counts when its lowest state is the dictate-reserved status.
     */
    private static boolean isOrderReservedByMe(final String username, final WorklistOrder wlo) {
        if (WorklistOrderUtils.isLockedByOther(wlo, username)) {
            return false;
        }

        final String lowestState = OrderStatusUtilities.computeLowestState(wlo);
        if (StringCheck.isStringBlank(lowestState)) {
            return false;
        }

        return lowestState.equals("dictate-reserved") && username.equals(username);
    }

    /**
     * Only meaningful on WorkflowServices5 servers. It retries up to MAX_ATTEMPTS with pauses; an
     * interrupt during a pause restores the flag and returns without changing state.
     */
    public void resumeDraft() {
        if (!WorklistDataServiceUtils.isWorkflowServices5Supported(mService)) {
            final String msg = "MMR external application told us it finished loading draft for item: "
                    + mUniversalItemId + ". This makes no "
                    + "sense because the server does not support Long Term Parking";
            throw new IllegalStateException(msg);
        }

        DebugUtilities.printTrace("Marking draft for " + mUniversalItemId + " as resumed.");
        ServiceException ex = null;
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            try {
                final ImmutableList workflowItemIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(mUniversalItemId);
                mService.getWorkflowServices5().resumeDictationDrafts(workflowItemIds, mPacsStoresLinkingInformation);
                return;
            } catch (ServiceException e) {
                ex = e;
                try {
                    Thread.sleep(getRetryTimeMS());
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        // Reached only after every attempt failed; the move to PERMANENT_ERROR is only legal from
        // DICTATING, so from any other state this throws before logging.
        doStateTransition(getLockState(), LockState.PERMANENT_ERROR);
        DebugUtilities.printException("Failed to resume a draft: " + mUniversalItemId, ex);
    }

    /**
     * Like doneDictation: the state changes first, then the extender task is cancelled so the
     * parked lock is no longer extended.
     */
    public void transitionToLongTermParked() {
        EventQueueUtilities.ensureEventDispatcherThread();
        doStateTransition(getLockState(), LockState.LONG_TERM_PARKED);

        if (mCurrentTask == null) {
            throw new IllegalStateException("Current task was null when marking dication as LONG TERM PARKED in DictationLockManager. "
                                                    + "It should not be null. Make sure that it is the intended behavior.");
        }

        mCurrentTask.cancel();
    }

    /**
     * Starts items in order and rolls back only those already started. For example, with A, B, C
     * where B fails, only A is cancelled or re-reserved, then B's exception is rethrown and C is
     * never tried.
     */
    private static void startDictationWorkflowServices1(WorkflowServices1 workflowServices1, ImmutableList workflowItemIds, boolean wasReserved)
            throws ServiceException {
        List startedDictations = Lists.newArrayList();
        for (Iterator iterator = workflowItemIds.iterator(); iterator.hasNext(); ) {
            WorkflowItemId workflowItemId = (WorkflowItemId) iterator.next();
            try {
                workflowServices1.startDictation(workflowItemId);
                startedDictations.add(workflowItemId);
            } catch (ServiceException e) {
                DebugUtilities.printException("Failed to start dictation for " + workflowItemId + " rolling back start dictation for " + startedDictations, e);
                cancelDictationsWorkflowServices1(workflowServices1, ImmutableList.copyOf(startedDictations), wasReserved);
                throw e;
            }
        }
    }

    /**
     * Per-item failures are logged and swallowed so one bad item does not stop the rest from being
     * released; a reserved item is reserved again instead of cancelled.
     */
    private static void cancelDictationsWorkflowServices1(WorkflowServices1 workflowServices1, ImmutableList workflowItemIds, boolean wasReserved) {
        for (Iterator iterator = workflowItemIds.iterator(); iterator.hasNext(); ) {
            WorkflowItemId workflowItemId = (WorkflowItemId) iterator.next();
            if (wasReserved) {
                DebugUtilities.printTrace("Running reserveForDictation for item: " + workflowItemId);
                try {
                    workflowServices1.reserveForDictation(workflowItemId);
                } catch (ServiceException e) {
                    DebugUtilities.printException("Failed to return item " + workflowItemId + " to a reserved state", e);
                }
            } else {
                DebugUtilities.printTrace("Running cancelDictation for item: " + workflowItemId);
                try {
                    workflowServices1.cancelDictation(workflowItemId);
                } catch (ServiceException e) {
                    DebugUtilities.printException("Failed to cancel dictation for " + workflowItemId, e);
                }
            }
        }
    }

    /**
     * Pause between retries in the start and resume loops, a fixed 1500 ms; being public and
     * non-final, a subclass can override it.
     */
    public long getRetryTimeMS() {
        return 1500;
    }
}
