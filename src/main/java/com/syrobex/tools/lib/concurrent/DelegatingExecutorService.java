/*
 * Adds ExecutorService lifecycle (shutdown, shutdownNow and awaitTermination) on top of a plain
 * Executor that does the actual running. Each submitted task is wrapped and recorded in a waiting
 * set under one lock. The wrapper moves itself into the running set when the executor starts it
 * and removes itself when done. Shutdown only blocks new submissions, while shutdownNow also
 * empties the waiting set so queued wrappers return without running. Termination is reached once
 * shut down with both sets empty, and waiters on the condition are then woken.
 */
package com.syrobex.tools.lib.concurrent;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DelegatingExecutorService extends AbstractExecutorService
  {
  // =================================================================================
  // 	Constructors
  // =================================================================================

  /**
   * @precondition
   * 	executor must be thread safe and have an infinite queue capacity
   */
  public DelegatingExecutorService(java.util.concurrent.Executor executor)
    {
    mExecutor = executor;
    }

  // =================================================================================
  // 	java.util.concurrent.AbstractExecutorService implementation
  // =================================================================================

  public void execute(Runnable command)
    {
    // The wrapper, not the caller's runnable, is recorded and handed on, because the wrapper looks
    // itself up in the sets by identity.
    command = wrapRunnable(command);

    // Recorded before handing off, so the wrapper finds itself in the waiting set even if the
    // executor runs it at once on this thread.
    startTask(command);

    mExecutor.execute(command);
    }

  // =================================================================================
  // 	Private members
  // =================================================================================

  private final java.util.concurrent.Executor mExecutor;
  private final Lock mLock = new ReentrantLock();
  private final Condition mTermination = mLock.newCondition();
  private Set mRunningTasks = Sets.newHashSet();
  private Set mWaitingToRun = Sets.newHashSet();
  private boolean mIsShutdown = false;

  // =================================================================================
  // 	Private methods
  // =================================================================================

  private Runnable wrapRunnable(
    final Runnable command)
    {
    return new Runnable()
    {
    @Override
    public void run()
      {
      mLock.lock();

      try
        {
        // Absent means shutdownNow removed it; the task is then skipped and never reaches endTask.
        if (! mWaitingToRun.remove(this))
          {
          return; // Cancelled while waiting
          }

        mRunningTasks.add(this);
        }
      finally
        {
        mLock.unlock();
        }

      try
        {
        command.run();
        }
      finally
        {
        // Runs even when command throws, so the running set shrinks and termination can still be
        // signalled.
        endTask(this);
        }
      }
    };
    }

  private void startTask(Runnable command)
    {
    mLock.lock();

    try
      {
      // The lock is reentrant, so calling isShutdown while already holding it is allowed.
      if (isShutdown())
        {
        throw new RejectedExecutionException("Executor already shutdown");
        }

      mWaitingToRun.add(command);
      }
    finally
      {
      mLock.unlock();
      }
    }

  private void endTask(Runnable command)
    {
    mLock.lock();

    try
      {
      mRunningTasks.remove(command);

      if (isTerminated())
        {
        mTermination.signalAll();
        }
      }
    finally
      {
      mLock.unlock();
      }
    }

  // =================================================================================
  // 	java.util.concurrent.ExecutorService implementation
  // =================================================================================

  public boolean isShutdown()
    {
    mLock.lock();
    try
      {
      return mIsShutdown;
      }
    finally
      {
      mLock.unlock();
      }
    }

  public void shutdown()
    {
    mLock.lock();
    try
      {
      mIsShutdown = true;
      }
    finally
      {
      mLock.unlock();
      }
    }

  public List shutdownNow()
    {
    mLock.lock();
    try
      {
      shutdown();

      List pending = Lists.newArrayList(mWaitingToRun);

      mWaitingToRun.clear();

      // Queued tasks can no longer run, so with none running termination is reached here and must
      // be signalled now, since no endTask will follow.
      if (isTerminated())
        {
        mTermination.signalAll();
        }

      return pending;
      }
    finally
      {
      mLock.unlock();
      }
    }

  public boolean isTerminated()
    {
    mLock.lock();
    try
      {
      return mIsShutdown && mWaitingToRun.isEmpty() && mRunningTasks.isEmpty();
      }
    finally
      {
      mLock.unlock();
      }
    }

  public boolean awaitTermination(long time, TimeUnit unit)
    throws InterruptedException
    {
    long timeRemainingNanos = unit.toNanos(time);

    mLock.lock();
    try
      {
      // Throws IllegalStateException unless shutdown was called first.
      Preconditions.checkState(mIsShutdown);

      while (! isTerminated())
        {
        if (timeRemainingNanos <= 0)
          {
          return false;
          }

        // awaitNanos returns the time left: waiting 1s and waking after 300ms leaves about 700ms,
        // and zero or less ends the loop with false.
        timeRemainingNanos = mTermination.awaitNanos(timeRemainingNanos);
        }

      return true;
      }
    finally
      {
      mLock.unlock();
      }
    }
  }
