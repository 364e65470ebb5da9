package com.syrobex.tools.lib.backgroundthread;

/**
 * Interface that should be implemented by instances of background tasks to
 * be executed by BackgroundTaskScheduler.
 *
 */
public interface BackgroundTask
{
    /**
     * Tasks whose ids are equal are treated as duplicates by the scheduler while one of them is
     * outstanding.
     */
    public Object getId();

    /** Whether this background task has expired (and so should not be executed).
     * @return true if this background task should not be executed, otherwise false.
     */
    public boolean isExpired();
    /**
     * Delay, in the same units the scheduler's queue uses, before the task runs again after
     * execute() returns false.
     */
    public long getRetryPeriod();

    /** Execute this background task.
     * @return true if successful, false if it needs to be retried on a later date.
     * @throws Exception if an error occurs that should be handled externally.
     */
    public boolean execute() throws Exception;

    /**
     * Console the background task that it will no longer be executed.
     */
    public void cleanUp();
}
