package com.syrobex.lib.guiutilities.progress;

import java.util.concurrent.Callable;

/**
 * The dialog also accepts progress ratios, so a task can report straight to it.
 */
public interface ProgressDialogInterface extends ProgressMeter {

    /**
     * Show the progress dialog. This method blocks until the task execution is complete.
     */
    void show();

    /**
     * Set the callable task to execute.
     */
    void setCallable(Callable callable);

    /**
     * Has the task been cancelled
     */
    boolean isCancelled();

    /**
     * Get the result of the task execution. Only return a valid result if the task completed successfully.
     */
    Object getResult();

    /**
     * Get the throwable (in case of an exception) from the execution of the task.
     */
    Throwable getThrowable();

    /**
     * Update the status field of the progress dialog
     */
    void setStatus(String status);

    /**
     * Set the indeterminate property of the progress panel
     */
    void setIndeterminateProgress(boolean value);

    /**
     * Cancel the task
     */
    void cancel();

}
