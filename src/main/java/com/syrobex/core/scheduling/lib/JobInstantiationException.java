/*
 * Scheduler exception for a job that can't be instantiated, carrying the fired trigger bundle and
 * the scheduler so a listener can find the affected JobDetail and check its remaining triggers.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.TriggerFiredBundle;

/**
 *
 * An exception that is thrown when a job can't be instantiated.
 */
public class JobInstantiationException extends SchedulerException {

    private static final long serialVersionUID = -8701535254559479244L;

    /**
     * JobFutureNotifierImpl.schedulerError reads the JobDetail from this bundle to locate the
     * registered future.
     */
    private final TriggerFiredBundle mBundle;
    private final Scheduler mScheduler;

    /**
     * Every constructor rejects a null bundle or scheduler with a NullPointerException, so
     * getBundle and getScheduler never return null.
     */
    public JobInstantiationException(final TriggerFiredBundle bundle, final Scheduler scheduler) {
        this.mBundle = Preconditions.checkNotNull(bundle);
        this.mScheduler = Preconditions.checkNotNull(scheduler);
    }

    public JobInstantiationException(final TriggerFiredBundle bundle, final Scheduler scheduler, final String msg,
            final Throwable cause) {
        super(msg, cause);
        this.mBundle = Preconditions.checkNotNull(bundle);
        this.mScheduler = Preconditions.checkNotNull(scheduler);
    }

    public JobInstantiationException(final TriggerFiredBundle bundle, final Scheduler scheduler, final String msg) {
        super(msg);
        this.mBundle = Preconditions.checkNotNull(bundle);
        this.mScheduler = Preconditions.checkNotNull(scheduler);
    }

    public JobInstantiationException(final TriggerFiredBundle bundle, final Scheduler scheduler, final Throwable cause) {
        super(cause);
        this.mBundle = Preconditions.checkNotNull(bundle);
        this.mScheduler = Preconditions.checkNotNull(scheduler);
    }

    public TriggerFiredBundle getBundle() {
        return mBundle;
    }

    /**
     * Used to look up the job's triggers and decide whether the job will fire again.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

}
