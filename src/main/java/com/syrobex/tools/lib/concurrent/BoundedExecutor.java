package com.syrobex.tools.lib.concurrent;

import java.util.LinkedList;

/**
 * Runs commands on an underlying executor, at most a given number at the same time. Commands
 * beyond the bound wait in an unbounded queue and start in the order they were given.
 */
public class BoundedExecutor implements Executor {

    private final int mMaxConcurrentRuns;
    private final java.util.concurrent.Executor mRealExecutor;
    private final LinkedList<Runnable> mWaiting = new LinkedList<Runnable>();
    private int mRunning = 0;

    /**
     * Runs the commands on the default thread cache.
     */
    public BoundedExecutor(int maxConcurrentRuns) {
        this(maxConcurrentRuns, CallableUtilities.getDefaultThreadCache());
    }

    public BoundedExecutor(int maxConcurrentRuns, java.util.concurrent.Executor realExecutor) {
        if (maxConcurrentRuns < 1) {
            throw new IllegalArgumentException("maxConcurrentRuns must be at least 1: " + maxConcurrentRuns);
        }
        mMaxConcurrentRuns = maxConcurrentRuns;
        mRealExecutor = realExecutor;
    }

    /**
     * An executor service that runs at most the given number of tasks at the same time.
     */
    public static java.util.concurrent.ExecutorService createExecutorService(int maxConcurrentRuns) {
        return new DelegatingExecutorService(new BoundedExecutor(maxConcurrentRuns));
    }

    public void execute(Runnable command) {
        synchronized (this) {
            // With a bound of 2 and three commands, the third waits in the queue until one of the
            // first two ends.
            if (mRunning >= mMaxConcurrentRuns) {
                mWaiting.add(command);
                return;
            }
            mRunning++;
        }
        start(command);
    }

    private void start(final Runnable command) {
        mRealExecutor.execute(new Runnable() {
            public void run() {
                try {
                    // A command that throws still frees its slot or starts the next command.
                    command.run();
                } finally {
                    Runnable next;
                    synchronized (BoundedExecutor.this) {
                        // A finishing command hands its slot straight to the next waiting command.
                        // mRunning drops only when the queue is empty, so a newly given command
                        // cannot overtake the queued ones.
                        next = mWaiting.poll();
                        if (next == null) {
                            mRunning--;
                        }
                    }
                    if (next != null) {
                        start(next);
                    }
                }
            }
        });
    }
}
