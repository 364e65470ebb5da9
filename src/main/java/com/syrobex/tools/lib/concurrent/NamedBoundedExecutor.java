package com.syrobex.tools.lib.concurrent;

import java.util.HashSet;
import java.util.Set;

public class NamedBoundedExecutor
 {
  // =================================================================================
  // 	Constructors
  // =================================================================================

  public NamedBoundedExecutor()
    {
    this(1);
    }
  /**
   * @param maxConcurrentRuns max number of threads that may run simultaneously
   * @see com.syrobex.tools.lib.concurrent.BoundedExecutor
   */
  public NamedBoundedExecutor(int maxConcurrentRuns)
    {
    mBoundedExecutor = new BoundedExecutor(maxConcurrentRuns);
    }
  /**
   * @see com.syrobex.tools.lib.concurrent.BoundedExecutor
   */
  public NamedBoundedExecutor(int maxConcurrentRuns, java.util.concurrent.Executor realExecutor)
    {
    mBoundedExecutor = new BoundedExecutor(maxConcurrentRuns, realExecutor);
    }

  // =================================================================================
  // 	Public members
  // =================================================================================

  /**
   * @param commandUid  Its hashCode and equals are used to check whether a command with the same id
   * is already pending or running; if so, the command is not executed.
   */
  public synchronized boolean execute(final Object commandUid, final Runnable command)
    {
    // Duplicate ids are refused while pending or running; once finished, the same id can run
    // again.
    if (mCommandSet.contains(commandUid))
      {
      return false;
      }
    mCommandSet.add(commandUid);
    Runnable wrapper = new Runnable()
    {
    public void run()
      {
      try
        {
        command.run();
        }
      finally
        {
        // Runs in finally so an id is released even if the command throws; otherwise that id could
        // never run again.
        synchronized (NamedBoundedExecutor.this)
          {
          mCommandSet.remove(commandUid);
          }
        }
      }
    };
    // If execute throws, the id stays in the set and later runs of that id are refused.
    mBoundedExecutor.execute(wrapper);
    return true;
    }

  private final Executor mBoundedExecutor;

  private final Set mCommandSet = new HashSet();

  public Set getCommands()
    {
    Set result = null;
    synchronized (this)
      {
      // A copy, so callers can iterate without holding this lock or seeing concurrent changes.
      result = new HashSet(mCommandSet);
      }
    return result;
    }

 }
