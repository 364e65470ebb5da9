package com.syrobex.rwl.workflow.factories;

import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Executor;

import java.util.LinkedList;

/**
 * A class that executes Runnables one at a time such that, whenever a runnable finishes, only the most recently
 * submitted pending runnable is run and any older pending runnables are discarded. This executor is thread-safe.
 * 
 */
public class LastInExecutor implements Executor, java.util.concurrent.Executor {

    /**
     * Every access happens inside this object's monitor. In practice the queue holds at most the
     * tasks that arrived while one was running.
     */
    private LinkedList mQueue = new LinkedList();
    private Executor mExecutor;
    private boolean mIsRunning = false;

    public LastInExecutor() {
        mExecutor = new Executor() {
            @Override
            public void execute(final Runnable task) {
                // Tasks run on the shared thread cache, never on the thread that submitted them.
                CallableUtilities.getDefaultThreadCache().execute(task);
            }
        };
    }

    @Override
    synchronized public void execute(final Runnable runnable) {
        mQueue.add(runnable);
        startNewRunnable();
    }

    synchronized private void startNewRunnable() {
        // Only one task runs at a time. While it runs, new submissions just wait in the queue.
        if (mQueue.isEmpty() || mIsRunning) {
            return;
        }
        mIsRunning = true;
        // Only the newest pending task is kept. Older ones are dropped without ever running.
        final Runnable runnable = (Runnable) mQueue.getLast();
        mQueue.clear();
        final Runnable nextRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                }
                finally {
                    // Runs even if the task throws, so the executor is never left stuck with
                    // mIsRunning true.
                    endRunnable();
                }
            }
        };
        // Called while holding the monitor. The task itself runs later on another thread, which
        // takes the monitor again in endRunnable.
        mExecutor.execute(nextRunnable);
    }

    synchronized private void endRunnable() {
        mIsRunning = false;
        startNewRunnable();
    }
}
