package com.syrobex.tools.lib.backgroundthread;

import DataStructures.DelayWorkQueue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A generic engine for scheduling background tasks in an application, backed
 * by a DelayWorkQueue and a single processing thread.
 *
 * @deprecated Use ScheduledExecutorService
 */
@Deprecated
public class BackgroundTaskScheduler
{
    private final String mThreadName;
    private final Set mOutstandingTasks = Collections.synchronizedSet(new HashSet());
    private final DelayWorkQueue mWorkQueue = new DelayWorkQueue();
    private final BackgroundThreadExceptionHandler mExceptionHandler;
    private boolean mThreadStarted = false;
    private boolean mIsInterruptible = false;
    private Thread mTaskProcessingThread;

    /**
     * Create a new scheduler that will periodically execute a set of background
     * tasks. See startThread()
     *
     * @param threadName
     *            the name to give the thread that it uses.
     * @param exceptionHandler the handler to use when an exception occurs while executing a task.
     **/
    public BackgroundTaskScheduler(String threadName, BackgroundThreadExceptionHandler exceptionHandler)
    {
        this(threadName, exceptionHandler, false /*isInterruptible*/);
    }

    /**
     * Create a new scheduler that will periodically execute a set of background tasks.
     * @param threadName the name to give the thread that it uses.
     * @param exceptionHandler the handler to use when an exception occurs while executing a task.
     * @param isInterruptible Whether this scheduler can be interrupted.
     */
    public BackgroundTaskScheduler(String threadName, BackgroundThreadExceptionHandler exceptionHandler,
                                   boolean isInterruptible)
    {
        mThreadName = threadName;
        mExceptionHandler = exceptionHandler;
        mIsInterruptible = isInterruptible;
        mTaskProcessingThread = null;
    }

    /**
     * Schedule the specified background task for immediate execution.
     * @param task the task to execute.
     */
    public void schedule(BackgroundTask task)
    {
        schedule(task, 0);
    }

    /**
     * Schedule the specified background task for execution after the given
     * delay period.
     * @param task the task to execute.
     * @param delay the time period to wait before execution.
     */
    public void schedule(BackgroundTask task, long delay)
    {
        // Don't add it if we're already doing one like it...
        if (mOutstandingTasks.add(task.getId()))
        {
            mWorkQueue.addWork(task, delay);
            startThread();
        }
    }

    /**
     * Returns all items that are waiting to be processed.
     * No item that is returned will be currently executing, but it can be
     * <i>about</i> to be executed at any time.
     */
    public List getAllItems()
    {
        return mWorkQueue.getAllItems();
    }

    /**
     * Fully handles the processing of the next item to execute.
     */
    public void processNextTask()
    {
        BackgroundTask task = null;

        if (isInterruptible())
        {
            try
            {
                task = (BackgroundTask) mWorkQueue.getWorkInterruptible();
            }
            catch(InterruptedException e)
            {
                // After an interrupt the task is still null, so the task.isExpired() call below
                // throws; that exception escapes the processing loop and ends the thread through
                // reportThreadExit.
                mExceptionHandler.reportTaskException(task, e);
            }
        }
        else
        {
            task = (BackgroundTask) mWorkQueue.getWork();
        }

        boolean completed = false;
        boolean retry = false;

        try
        {
            // An expired task is cleaned up without being executed.
            if (task.isExpired())
            {
                completed = true;
            }
            else if (!task.execute())
            {
                retry = true;
            }
        }
        catch (Throwable ex)
        {
            // A task that throws is not retried; it is cleaned up and its id is released.
            completed = true;
            mExceptionHandler.reportTaskException(task, ex);
        }

        assert completed == false || retry == false;

        try
        {
            if (completed)
            {
                task.cleanUp();
            }
        }
        catch (Throwable ex)
        {
            mExceptionHandler.reportTaskException(task, ex);
        }

        // On retry the id remains outstanding, so new tasks with the same id are rejected during
        // the retry period.
        if (retry)
        {
            mWorkQueue.addWork(task, task.getRetryPeriod());
        }
        else
        {
            mOutstandingTasks.remove(task.getId());
        }
    }

    /**
     * Starts the thread that processes all queued items.
     * No-op if thread is already running.
     *
     * MUST be synchronized, otherwise we can get multiple threads
     */
    public synchronized void startThread()
    {
        if (mThreadStarted)
            return;

        mTaskProcessingThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        while (true)
                        {
                            processNextTask();
                        }
                    }
                    catch (Throwable ex)
                    {
                        mExceptionHandler.reportThreadExit(ex);
                    }
                }
            }, mThreadName);

        // Being a daemon, this thread does not keep the JVM alive, so queued tasks can be lost
        // when the application exits.
        mTaskProcessingThread.setDaemon(true);
        mTaskProcessingThread.setPriority(Thread.MIN_PRIORITY);
        mTaskProcessingThread.start();
        mThreadStarted = true;
    }

    public boolean isInterruptible()
    {
        return mIsInterruptible;
    }

    /**
     * Queued tasks are discarded without cleanUp() being called, and a task already running is
     * only interrupted.
     */
    public void shutdownAndAwaitTermination(long timeout) throws InterruptedException
    {
        if(!isInterruptible())
        {
            throw new IllegalStateException("This scheduler is not interruptible.");
        }

        synchronized(mOutstandingTasks)
        {
            mOutstandingTasks.clear();
        }
        synchronized(mWorkQueue)
        {
            // This clears whatever getAllItems() returns; whether that empties the queue itself
            // depends on DelayWorkQueue.
            mWorkQueue.getAllItems().clear();
        }

        if(mTaskProcessingThread != null)
        {
            mTaskProcessingThread.interrupt();
            mTaskProcessingThread.join(timeout);
        }
    }

    /**
     * Returns true if the thread exists and is alive.
     */
    public boolean isAlive()
    {
        // After the thread has died, this returns false and startThread() does not create a new
        // one, because mThreadStarted stays true.
        if(!mThreadStarted)
        {
            return false;
        }

        if(mTaskProcessingThread == null)
        {
            return false;
        }

        return mTaskProcessingThread.isAlive();
    }
}
