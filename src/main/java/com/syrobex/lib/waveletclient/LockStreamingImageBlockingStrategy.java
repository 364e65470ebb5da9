/*
 * Blocks callers until a predicate reports space, using one fair lock and one condition.
 * blockUntilFreeSpace evaluates the predicate and runs the exit handler while holding the lock, so
 * the check and the handler's action are not interleaved with other callers. Whoever frees space
 * must call notifyBlocked to wake a waiter.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.logging.DebugManager;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.Predicate;

/**
 * Block only when the queue is full.
 */
public class LockStreamingImageBlockingStrategy implements StreamingImageBlockingStrategy
{
    private final Predicate mHasSpacePredicate;

    /**
     * Fair, so waiting threads get the lock roughly in the order they arrived.
     */
    private final Lock mLock = new ReentrantLock(true);
    private final Condition mHasSpaceCondition = mLock.newCondition();

    public LockStreamingImageBlockingStrategy(Predicate hasSpacePredicate)
    {
        mHasSpacePredicate = hasSpacePredicate;
    }

    @Override public void blockUntilFreeSpace(Object context, BlockingStrategyExitHandler exitHandler)
    {
        mLock.lock();
        try
        {
            if (mHasSpacePredicate.evaluate(context))
            {
                exitHandler.onReturn(context);
                return;
            }

            // Wait until there is room on the queue
            while (!mHasSpacePredicate.evaluate(context))
            {
                waitForLock();
            }
            exitHandler.onReturn(context);

            // Make sure that more threads blocked on the queue get evaluated.
            mHasSpaceCondition.signal();
        }
        finally
        {
            mLock.unlock();
        }
    }

    private void waitForLock()
    {
        try
        {
            // An interrupt is logged and swallowed, so the loop checks the predicate again and
            // keeps waiting; await clears the interrupt status when it throws.
            mHasSpaceCondition.await();
        }
        catch (InterruptedException e)
        {
            DebugManager.getDefault().printException("Waiting thread was interrupted", e);
        }
    }

    @Override public void notifyBlocked()
    {
        mLock.lock();
        try
        {
            // Wakes one waiter, and each waiter that gets through signals the next, so a single
            // notify can release a chain of them.
            mHasSpaceCondition.signal();
        }
        finally
        {
            mLock.unlock();
        }
    }
}
