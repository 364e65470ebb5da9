package com.syrobex.tools.lib.concurrent;

/**
 * Runs a task made of stages under one task controller. Each stage is started with startNewTask
 * and reports to its own listener; a stage ends the whole with setResult or setException, or
 * starts the next stage. When a stage ends and none is running and the whole has not ended, the
 * helper listener's endOfTasks is called. Cancelling the controller cancels the running stages.
 */
public class TaskControllerHelper {

    public interface TaskControllerHelperListener {
        void endOfTasks(TaskControllerHelper helper);
    }

    private final TaskControllerHelperListener mHelperListener;
    private final BasicTaskController mTaskController;
    private final java.util.List mRunning = new java.util.ArrayList();
    private int mRunningCount = 0;

    public TaskControllerHelper(CallListener listener, Invoker invoker, TaskControllerHelperListener helperListener) {
        mHelperListener = helperListener;
        mTaskController = new BasicTaskController(new Cancellable() {
            public void cancel() {
                java.util.List running;
                synchronized (TaskControllerHelper.this) {
                    running = new java.util.ArrayList(mRunning);
                    // The stages are taken and cleared under the lock and cancelled outside it, so
                    // their cancel code does not run while the lock is held.
                    mRunning.clear();
                }
                for (Object task : running) {
                    ((TaskController) task).cancel();
                }
            }
        }, listener, invoker);
    }

    public TaskController getTaskController() {
        return mTaskController;
    }

    public void setResult(Object result) {
        mTaskController.setResult(result);
    }

    public void setException(Exception exception) {
        mTaskController.setException(exception);
    }

    public void startNewTask(AsynchronousCallable callable, CallListener listener) {
        // Once the whole has ended or been cancelled, no new stage starts.
        if (!beginTask()) {
            return;
        }
        addTask(callable.call(new CallListenerWrapper(listener) {
            public void handleFinally() {
                try {
                    super.handleFinally();
                } finally {
                    // The count drops even when the stage's listener throws in handleFinally.
                    endTask();
                }
            }
        }));
    }

    public void startNewTask(CompositeAsynchronousCallable callable, CompositeCallListener listener) {
        if (!beginTask()) {
            return;
        }
        addTask(callable.compositeCall(new CompositeCallListenerWrapper(listener) {
            public void handleFinally() {
                try {
                    super.handleFinally();
                } finally {
                    endTask();
                }
            }
        }));
    }

    private synchronized boolean beginTask() {
        if (mTaskController.isDone()) {
            return false;
        }
        // The stage is counted before it is called, since it may end and run endTask before call()
        // returns.
        mRunningCount++;
        return true;
    }

    private void addTask(TaskController task) {
        boolean cancelled;
        synchronized (this) {
            cancelled = mTaskController.isCancelled();
            // A stage that is already done is not kept. A stage started while a cancel ran is
            // cancelled here, since that cancel could not see it.
            if (!cancelled && !task.isDone()) {
                mRunning.add(task);
            }
        }
        if (cancelled) {
            task.cancel();
        }
    }

    private void endTask() {
        synchronized (this) {
            mRunningCount--;
            // endOfTasks is not called while stages are running, or once setResult, setException
            // or a cancel has ended the whole.
            if (mRunningCount > 0 || mTaskController.isDone()) {
                return;
            }
            mRunning.clear();
        }
        // This is called outside the lock, so endOfTasks can start new stages or end the whole.
        mHelperListener.endOfTasks(this);
    }
}
