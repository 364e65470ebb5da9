/*
 * Polls the subclass's check method with one-millisecond sleeps until it returns true or the
 * timeout passes, and throws MultiMethodDictationException if it timed out. execute is
 * synchronized, so calls on one instance run one after another and never overwrite each other's
 * mStartTime.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;

/**
 * <p>Repeatedly executes a check each millisecond and throws MultiMethodDictationException if it doesn't return
 * true before the timeout expires.</p>
 */
public abstract class TimeoutChecker {
    private final long   mTimeoutTimeInMs;
    private long         mStartTime;
    private final String mDescription;

    public TimeoutChecker( final long timeout, final String description ) {
        mTimeoutTimeInMs = timeout;
        mDescription     = description;
    }

    public synchronized void execute() throws InterruptedException, MultiMethodDictationException {
        DebugUtilities.printTrace( "Waiting for " + mDescription + "(" + mTimeoutTimeInMs + "ms)..." );
        mStartTime = System.currentTimeMillis();
        while ( !check() && !isTimeout() ) {
            Thread.sleep( 1 );
        }
        // check runs once more here and this result decides, so a check that goes back to false
        // after succeeding in the loop still fails. The timeout counts only once strictly more
        // time has passed: a 500 ms timeout started at T expires only after T+500.
        if ( !check() ) {
            DebugUtilities.printTrace( "Stop waiting for " + mDescription + " timeout expired." );
            throw new MultiMethodDictationException( mDescription + ": operation not completed in " + mTimeoutTimeInMs + "ms" );
        }
        DebugUtilities.printTrace( mDescription + " succeeded" );
    }

    private synchronized boolean isTimeout() {
        return ( System.currentTimeMillis() > mStartTime + mTimeoutTimeInMs );
    }

    public abstract boolean check();

}
