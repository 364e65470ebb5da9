/*
 * Tracks one addendum on a set of workflow item ids through a fixed table of allowed state
 * changes, and drives the server calls that start, resume and cancel it. startAddendum moves to
 * ADDENDING and runs a retrying start request on the serializing executor; the result comes back
 * through a CallAdapter on the event-thread invoker, which moves to PERMANENT_ERROR on failure and
 * then fires ioFinished with or without draft data. cancelAddendum, doneAddendum and
 * transitionToLongTermParked cancel the stored task and change state. Every change goes through
 * doStateTransition, which notifies the single listener. Without WorkflowServices5 support no
 * server call is made and a start yields no draft.
 */
package com.syrobex.rwl.dictation;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import TimeUtilities.StopWatch;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * This class manages the different states of an addendum on an order. It also keeps track of IO operations (if there are any) and informs the 
 * AddendumStateListener when the creation of the addendum was successful or the current addendum state otherwise.
 */
public class AddendumStateManager
{
    /**
     * Pairs of (from, to) that doStateTransition matches by equality against a new two-element
     * list; any pair missing here is rejected. UNSTARTED may only go to ADDENDING, and CANCELLED
     * is reached only through CANCEL_PENDING. DONE, PERMANENT_ERROR, LONG_TERM_PARKED and
     * CANCELLED have no outgoing pair, so they never change to another state.
     */
    private static final List<List<AddendumState>> ALLOWED_STATE_TRANSITIONS = CollectionUtilities
            .finalList(CollectionUtilities.finalList(AddendumState.UNSTARTED, AddendumState.ADDENDING),
                    CollectionUtilities.finalList(AddendumState.ADDENDING, AddendumState.CANCEL_PENDING),
                    CollectionUtilities.finalList(AddendumState.ADDENDING, AddendumState.DONE),
                    CollectionUtilities.finalList(AddendumState.ADDENDING, AddendumState.PERMANENT_ERROR),
                    // LONG_TERM_PARKED can only be transitioned from ADDENDING
                    CollectionUtilities.finalList(AddendumState.ADDENDING, AddendumState.LONG_TERM_PARKED),
                    CollectionUtilities.finalList(AddendumState.CANCEL_PENDING, AddendumState.CANCELLED));
    /**
     * Delay after each failed attempt in signalStartDictation; the sleep also follows the last
     * attempt, so three failures spend about 4.5 seconds sleeping before the last error is
     * rethrown.
     */
    private static final int RETRY_TIME_MS = 1500;
    private static final int MAX_ATTEMPTS = 3;

    private final UniversalWorkflowItemId mUniversalWorkflowItemId;
    /**
     * Derived once from mUniversalWorkflowItemId; every start, resume and cancel request is sent
     * for this whole set at once.
     */
    private final ImmutableSet<WorkflowItemId> mAllWorkflowItemIds;
    private final boolean mPacsStoresLinkingInformation;
    /**
     * Set once in the constructor from WorkflowServices5 support; when false, each server call in
     * this class is skipped.
     */
    private final boolean mCanLongTermPark;
    private final WorklistDataService mService;
    /**
     * Runs the start and cancel callables. The constructor only warns, and does not reject, an
     * executor that is not a BoundedExecutor; when it runs one task at a time, a cancel queued
     * behind a start runs after that start.
     */
    private final Executor mSerializingExecutor;

    /**
     * This listener will be notified of state-changes and IO finished events.
     */
    private AddendumStateListener mListener;
    /**
     * Changes only through doStateTransition.
     */
    private AddendumState mAddendumState = AddendumState.UNSTARTED;
    /**
     * Latest asynchronous start; null until startAddendum runs. The cancel request is not stored
     * here.
     */
    private TaskController mCurrentTask;

    public AddendumStateManager(WorklistDataService service, Executor serializingExecutor,
            UniversalWorkflowItemId universalWorkflowItemId, boolean pacsStoresLinkingInformation)
    {
        mService = service;
        mUniversalWorkflowItemId = universalWorkflowItemId;
        mAllWorkflowItemIds = WorklistOrderUtils.extractAllWorkflowItemIds(mUniversalWorkflowItemId);
        mSerializingExecutor = serializingExecutor;
        if (!(mSerializingExecutor instanceof BoundedExecutor))
        {
            DebugUtilities.printWarning("AddendumStateManager.mSerializingExecutor is not a BoundedExecutor. "
                    + "Executor must **serialize** the execution of its runnables.");
        }

        mCanLongTermPark = WorklistDataServiceUtils.isWorkflowServices5Supported(mService);
        mPacsStoresLinkingInformation = pacsStoresLinkingInformation;
    }

    /**
     * This asynchronously calls the server to "start addendum" on all the workflow item ids in the
     * {@link #mAllWorkflowItemIds}.
     */
    public void startAddendum()
    {
        // The transition comes before the request, so a call from a state other than UNSTARTED or
        // ADDENDING throws and sends nothing. From ADDENDING the transition is a no-op, so another
        // request is sent and replaces mCurrentTask.
        doStateTransition(getAddendumState(), AddendumState.ADDENDING);
        // The callable runs on the serializing executor and the listener callbacks go through the
        // event-thread invoker, so the failure transition and the ioFinished events reach the
        // listener from there.
        mCurrentTask = CallableUtilities.executeAsync(
                createStartAddendumCallable(mService, mAllWorkflowItemIds, mPacsStoresLinkingInformation,
                        mCanLongTermPark, getRetryTimeMs()),
                createStartAddendumCallListener(mAllWorkflowItemIds),
                Invoker.EVENT_THREAD_INVOKER, mSerializingExecutor);
    }

    /**
     * Same start as startAddendum but blocking on the calling thread, including every retry and
     * sleep. The returned draft is dropped and no ioFinished event is fired, so listeners see only
     * ADDENDING and, on failure, PERMANENT_ERROR.
     */
    public void startAddendumSynchronous()
    {
        doStateTransition(getAddendumState(), AddendumState.ADDENDING);
        try
        {
            signalStartDictation(mService, mAllWorkflowItemIds, mPacsStoresLinkingInformation, mCanLongTermPark,
                    getRetryTimeMs());
            logSuccess(mAllWorkflowItemIds);
        }
        catch (ServiceException e)
        {
            // Service failures and any other exception both end in PERMANENT_ERROR.
            handleException(e);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    public void setListener(AddendumStateListener listener)
    {
        // Setting the listener is restricted to the event dispatcher thread, the same thread the
        // asynchronous callbacks use to deliver events.
        EventQueueUtilities.ensureEventDispatcherThread();
        mListener = listener;
    }

    /**
     * Tells the server, blocking on the calling thread, that draft data for all ids has been
     * loaded. It neither checks nor changes the addendum state, and a failure is only logged.
     */
    public void finishedLoadingDraft()
    {
        if (!mCanLongTermPark)
        {
            return;
        }
        try
        {
            // The service takes a list, so the set is copied in its iteration order.
            ImmutableList<WorkflowItemId> workflowItemIdImmutableList = ImmutableList
                    .copyOf(mAllWorkflowItemIds);
            DebugUtilities.printTrace("Requesting a draft resumed acknowledgment for addenda: "
                    + mAllWorkflowItemIds);
            mService.getWorkflowServices5().resumeAddendumDrafts(workflowItemIdImmutableList,
                    mPacsStoresLinkingInformation);
        }
        catch (ServiceException e)
        {
            DebugUtilities.printException("Failed to inform the server that we finished loading draft data for order: "
                    + mUniversalWorkflowItemId, e);
        }
    }

    public void cancelAddendum()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        AddendumState addendumState = getAddendumState();

        // Any running start is cancelled whatever the state, even when the method then returns
        // without a transition.
        if (mCurrentTask != null)
        {
            mCurrentTask.cancel();
        }

        // In UNSTARTED nothing was sent to the server, and PERMANENT_ERROR has no pair leading to
        // a cancel state, so stopping the task is all that is done.
        if (addendumState == AddendumState.PERMANENT_ERROR || addendumState == AddendumState.UNSTARTED)
        {
            return;
        }
        else if (addendumState != AddendumState.ADDENDING)
        {
            // transition directly to cancelled as there isn't an ongoing operation.
            doStateTransition(getAddendumState(), AddendumState.CANCELLED);
        }
        else
        {
            // From ADDENDING the state first becomes CANCEL_PENDING. The server cancel then runs
            // on the serializing executor, and the listener moves to CANCELLED when it ends,
            // whether or not the request succeeded.
            doStateTransition(getAddendumState(), AddendumState.CANCEL_PENDING);
            CallableUtilities.executeAsync(createCancelAddednumRunnable(), createCancelAddendumListener(),
                    Invoker.EVENT_THREAD_INVOKER, mSerializingExecutor);
        }
    }

    public void doneAddendum()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Only ADDENDING may reach DONE, and DONE itself is a no-op; any other state throws before
        // the task is cancelled.
        doStateTransition(getAddendumState(), AddendumState.DONE);
        if (mCurrentTask != null)
        {
            mCurrentTask.cancel();
        }
    }

    public void transitionToLongTermParked()
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The state changes before the null check. After startAddendumSynchronous, which never
        // sets mCurrentTask, the exception is thrown with the state already LONG_TERM_PARKED.
        doStateTransition(getAddendumState(), AddendumState.LONG_TERM_PARKED);
        if (mCurrentTask == null)
        {
            throw new IllegalStateException("Current task was null when marking addendum as LONG TERM PARKED "
                    + "in AddendumStateManager. It should not be null. "
                    + "Make sure that it is the intended behavior.");
        }
        mCurrentTask.cancel();
    }

    public final AddendumState getAddendumState()
    {
        return mAddendumState;
    }

    private CallAdapter<WorklistDraft> createStartAddendumCallListener(final ImmutableSet<WorkflowItemId> workflowItemIds)
    {
        return new CallAdapter<WorklistDraft>()
        {
            // Holds the draft from handleSuccess until handleFinally. It stays null when the call
            // failed or returned no draft, and that selects the no-argument ioFinished.
            private WorklistDraft mDraft;

            @Override
            public void handleSuccess(WorklistDraft response)
            {
                mDraft = response;
                logSuccess(workflowItemIds);
            }

            @Override
            public void handleException(Exception exception)
            {
                // Delegates to the outer method, whose move to PERMANENT_ERROR is allowed only
                // from ADDENDING.
                AddendumStateManager.this.handleException(exception);
            }

            @Override
            public void handleFinally()
            {
                // Also null when canLongTermPark is false, because signalStartDictation then
                // returns null without calling the server.
                if (mDraft == null)
                {
                    fireIoFinished();
                }
                else
                {
                    fireIoFinished(mDraft);
                }
            }
        };
    }

    private static void logSuccess(final ImmutableSet<WorkflowItemId> workflowItemIds)
    {
        DebugUtilities.printTrace("Addendum successfully started on the server for order: " + workflowItemIds);
    }

    /**
     * Takes values as parameters rather than reading fields, so the static callable uses those
     * passed when startAddendum built it.
     */
    private static Callable createStartAddendumCallable(final WorklistDataService service,
            final ImmutableSet<WorkflowItemId> allWorkflowItemIds, final boolean pacsStoresLinkingInformation,
            final boolean canLongTermPark, final long retryTime)
    {
        return new Callable()
        {
            @Override
            public WorklistDraft call() throws Exception
            {
                return signalStartDictation(service, allWorkflowItemIds, pacsStoresLinkingInformation, canLongTermPark,
                        retryTime);
            }
        };
    }

    private static WorklistDraft signalStartDictation(final WorklistDataService service,
            final ImmutableSet<WorkflowItemId> workflowItemIds, final boolean pacsStoresLinkingInformation,
            final boolean canLongTermPark, final long retryTime) throws WorkflowLockingException, ServiceException,
            Exception
    {
        // Without WorkflowServices5 there is no start call to make, so the caller gets no draft.
        if (!canLongTermPark)
        {
            return null;
        }

        // Try MAX_ATTEMPTS times. A WorkflowLockingException or an exception that is not a ServiceException exits
        // immediately; on any other ServiceException sleep for retryTime and try again.
        ServiceException exception = null;
        for (int i = 0; i < MAX_ATTEMPTS; i++)
        {
            try
            {
                return askServiceToStartAddendum(service, workflowItemIds, pacsStoresLinkingInformation);
            }
            catch (WorkflowLockingException e)
            {
                // We got a locking exception, the order is dictated and locked, cannot continue.
                throw e;
            }
            catch (ServiceException e)
            {
                // Exception caught is ServiceException, keep trying...
                exception = e;
                // The thread sleeps even after the final attempt, before the loop ends and the
                // error is rethrown.
                Thread.sleep(retryTime);
            }
        }
        // Should not get here unless every attempt failed with a ServiceException that was not a
        // WorkflowLockingException.
        if (exception == null)
        {
            // Each loop pass either returns, throws or records an exception, so this is reached
            // only if MAX_ATTEMPTS is zero or below.
            throw new IllegalStateException("\"exception\" should not be null at this point.");
        }
        throw exception;
    }

    /**
     * Public and non-final, so a subclass can change the delay handed to the start callable.
     */
    public long getRetryTimeMs()
    {
        return RETRY_TIME_MS;
    }

    private static WorklistDraft askServiceToStartAddendum(WorklistDataService service,
            ImmutableSet<WorkflowItemId> workflowItemIds, boolean pacsStoresLinkingInformation) 
            throws ServiceException
    {
        String message = "Starting the addendum (retrieving draft data if available): " + workflowItemIds;
        DebugUtilities.printTrace(message);
        // Times only the server call; the elapsed time is added to the same trace message.
        StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
        stopWatch.start();

        // The service takes a list, so the set is copied in its iteration order.
        ArrayList<WorkflowItemId> workflowItemIdList = Lists.newArrayList(workflowItemIds);
        WorklistDraft draftData = service.getWorkflowServices5().startOrGetAddendumDraft(workflowItemIdList,
                pacsStoresLinkingInformation);
        DebugUtilities.printTrace(">> " + message + " took: " + stopWatch.getCumulativeTimeUiString());
        return draftData;
    }

    private CallListener createCancelAddendumListener()
    {
        // Only handleFinally is overridden, so a failed server cancel is not reported and still
        // ends in CANCELLED.
        return new CallAdapter()
        {
            @Override
            public void handleFinally()
            {
                // Allowed because the caller already moved the state to CANCEL_PENDING before
                // queuing the cancel.
                doStateTransition(getAddendumState(), AddendumState.CANCELLED);
            }
        };
    }

    private Callable createCancelAddednumRunnable()
    {
        return new Callable()
        {
            @Override
            public Object call() throws Exception
            {
                // Without WorkflowServices5 nothing is sent, but the listener still moves the
                // state to CANCELLED.
                if (!mCanLongTermPark)
                {
                    return null;
                }

                ArrayList<WorkflowItemId> workflowItemIdList = Lists.newArrayList(mAllWorkflowItemIds);
                DebugUtilities.printTrace("Requesting a cancel for addenda: " + workflowItemIdList);
                mService.getWorkflowServices5().cancelAddenda(workflowItemIdList, mPacsStoresLinkingInformation);
                return null;
            }
        };
    }

    private void fireIoFinished(WorklistDraft draft)
    {
        // With no listener set the event is dropped, so events fired before setListener are lost.
        if (mListener != null)
        {
            mListener.ioFinished(draft);
        }
    }

    private void fireIoFinished()
    {
        if (mListener != null)
        {
            mListener.ioFinished();
        }
    }

    /**
     * A request for the current state returns early without notifying the listener. Any other pair
     * must be in ALLOWED_STATE_TRANSITIONS, otherwise IllegalStateException is thrown and the
     * state is left as it was; for example, UNSTARTED to DONE throws.
     */
    private void doStateTransition(AddendumState oldState, AddendumState newState) throws IllegalStateException
    {
        if (oldState.equals(newState))
        {
            return;
        }

        if (!ALLOWED_STATE_TRANSITIONS.contains(CollectionUtilities.finalList(oldState, newState)))
        {
            throw new IllegalStateException("Cannot transition between these two states: " + oldState + " and "
                    + newState);
        }
        // The field is updated before the listener is called, so getAddendumState inside
        // stateChanged already returns the new state.
        mAddendumState = newState;
        if (mListener != null)
        {
            mListener.stateChanged(mAddendumState);
        }
    }

    /**
     * Used by both the synchronous and asynchronous start paths; it logs a warning and the stack
     * trace, then moves to PERMANENT_ERROR.
     */
    private void handleException(Exception e)
    {
        DebugUtilities.printWarning("Error while starting addendum for " + mAllWorkflowItemIds + ". "
                + "Cause:" + e.toString());
        DebugUtilities.printException("Error!!!", e);
        doStateTransition(getAddendumState(), AddendumState.PERMANENT_ERROR);
    }

    /**
     * UNSTARTED is the initial value, and CANCEL_PENDING covers the time a server cancel is queued
     * or in flight.
     */
    public enum AddendumState
    {
        ADDENDING,
        CANCEL_PENDING,
        CANCELLED,
        DONE,
        PERMANENT_ERROR,
        UNSTARTED,
        LONG_TERM_PARKED
    }

}
