package com.syrobex.tools.lib.concurrent;

/**
 * A callable whose running thread is interrupted upon cancellation.
 */
public abstract class InterruptableCallable implements CancellableCallable
  {
  public final Object mLock = new Object();
  private boolean mCancelled = false;
  private Thread mThread;
  private final boolean mClearInterruptedFlag;

  /**
   * Final so the cancel check and thread registration always bracket callSpi.
   */
  public final Object call() throws Exception
    {
    Object o;
    try
      {
      // Checking and recording the thread under one lock means a cancel either is seen here or
      // interrupts this thread, never neither.
      synchronized (mLock)
        {
        if (mCancelled)
          {
          throw new CancellationException("User cancelled.");
          }
        mThread = Thread.currentThread();
        }
      o = callSpi();
      }
    finally
      {
      // Clearing mThread under the lock keeps a late cancel from interrupting this thread after it
      // has moved on to other work.
      synchronized (mLock)
        {
        mThread = null;
        if (mClearInterruptedFlag) Thread.interrupted();
        }
      }
    return o;
    }

  public abstract Object callSpi()
    throws Exception;

  /**
   * Also cancels ahead of time: a later call throws CancellationException before callSpi.
   */
  public final void cancel()
    {
    synchronized (mLock)
      {
      mCancelled = true;
      if (mThread != null)
        {
        mThread.interrupt();
        }
      }
    }

  public boolean isCancelled()
    {
    synchronized (mLock)
      {
      return mCancelled;
      }
    }

  /**
   * Throws an interrupted exception if current thread has been interrupted
   *
   * @throws InterruptedException
   */
  public static void checkCancelled() throws InterruptedException
    {
    if (Thread.currentThread().isInterrupted())
      {
      throw new InterruptedException("Thread has been interrupted");
      }
    }

  public InterruptableCallable()
    {
    // The interrupt flag is left set after call by default; the private constructor is the only
    // way to clear it.
    this(false);
    }

  /**
   * @param bClearInterruptedFlag Iff true the interrupted flag for the thread
   *                              which ran this is cleared when call() completes.
   */
  private InterruptableCallable(boolean bClearInterruptedFlag)
    {
    mClearInterruptedFlag = bClearInterruptedFlag;
    }
  }
