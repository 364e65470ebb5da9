package com.syrobex.core.scheduling.lib;

import org.quartz.Scheduler;

/**
 * Creates {@code SchedulerCloser}s, allowing flagging whether closing
 * the scheduler should wait for all jobs to complete or if they should be
 * killed. It is implemented via a Guice AssistedInjection {@code Factory}.
 *
 */
public interface SchedulerCloserFactory {
    /**
     * Creates and configures a new {@code SchedulerCloser}.
     *
     * @param scheduler the scheduler to close.
     * @param waitForJobs if true, waits until all jobs are complete before closing.
     *                    Otherwise kills all jobs and closes the scheduler.
     *
     * @return the new SchedulerCloser.
     */
    SchedulerCloser newCloser(
            Scheduler scheduler,
            boolean waitForJobs);
}
