package com.syrobex.core.scheduling.lib;

/**
 * Closes a {@code Scheduler}.
 */
public interface SchedulerCloser {
    /**
     * Closes the scheduler.
     */
    void close();
}
