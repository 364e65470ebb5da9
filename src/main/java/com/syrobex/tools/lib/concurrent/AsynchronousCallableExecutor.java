/*
 * Runs bundled asynchronous callables as one composite task behind a BasicCompositeTaskController,
 * which passes each part's outcome to the listener through the invoker. A CompositeRun holds the
 * pending bundles and a count of parts not yet ended. doAllFunctions starts the first batch, and
 * each part's handleFinally starts the next pending bundle, so the number running stays at the
 * bound. The part whose end brings the count to zero finishes the controller, and cancelling the
 * controller reaches CompositeRun.cancel.
 */
package com.syrobex.tools.lib.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a set of asynchronous callables as one composite task.
 */
public class AsynchronousCallableExecutor {

    /**
     * Starts the callables of the bundles, at most maxConcurrentCalls at a time (no bound if it is
     * not positive). Each result or exception reaches the listener under its bundle's context; the
     * listener's handleFinally follows the last one. Cancelling the returned controller cancels the
     * running calls and starts no more.
     */
    public static TaskController doAllFunctions(Collection bundles, CompositeCallListener listener, Invoker invoker,
            int maxConcurrentCalls) {
        CompositeRun run = new CompositeRun(bundles, listener, invoker);
        // For example, 5 bundles with a bound of 2 start 2 calls here, while a bound of 0 or less
        // starts all 5.
        int count = maxConcurrentCalls > 0 ? Math.min(maxConcurrentCalls, bundles.size()) : bundles.size();
        // With no bundles, no part ever calls handleFinally, so the controller is finished here or
        // the listener would never hear the end.
        if (bundles.isEmpty()) {
            run.mController.finished();
        }
        for (int i = 0; i < count; i++) {
            run.startNext();
        }
        return run.mController;
    }

    private static class CompositeRun implements Cancellable {

        private final LinkedList mPending;
        private final List mRunning = new ArrayList();
        private int mOutstanding;
        private boolean mCancelled = false;
        private final BasicCompositeTaskController mController;

        private CompositeRun(Collection bundles, CompositeCallListener listener, Invoker invoker) {
            mPending = new LinkedList(bundles);
            mOutstanding = bundles.size();
            mController = new BasicCompositeTaskController(this, listener, invoker);
        }

        private void startNext() {
            final AsynchronousCallableBundle bundle;
            synchronized (this) {
                if (mCancelled || mPending.isEmpty()) {
                    return;
                }
                bundle = (AsynchronousCallableBundle) mPending.removeFirst();
            }
            TaskController call = bundle.getCallable().call(new CallAdapter() {
                public void handleSuccess(Object result) {
                    mController.addPartialSuccess(result, bundle.getContext());
                }

                public void handleException(Exception e) {
                    mController.addPartialException(e, bundle.getContext());
                }

                public void handleFinally() {
                    boolean last;
                    synchronized (CompositeRun.this) {
                        // Counts down from the bundle count, so only the end of the last part, in
                        // whatever order the parts end, finishes the controller.
                        last = --mOutstanding == 0;
                    }
                    if (last) {
                        mController.finished();
                    } else {
                        // Replaces the part that ended with a pending one; this returns at once
                        // when none is pending or the run was cancelled.
                        startNext();
                    }
                }
            });
            // A cancel that came while the call was starting copied mRunning without this call, so
            // the call is cancelled here instead of being recorded.
            boolean cancelled;
            synchronized (this) {
                cancelled = mCancelled;
                if (!cancelled) {
                    mRunning.add(call);
                }
            }
            if (cancelled) {
                call.cancel();
            }
        }

        public void cancel() {
            List running;
            synchronized (this) {
                mCancelled = true;
                mPending.clear();
                running = new ArrayList(mRunning);
            }
            for (Object call : running) {
                ((TaskController) call).cancel();
            }
        }
    }
}
