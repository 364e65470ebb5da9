package com.syrobex.core.db.lib;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * Adapter for {@link DatabaseJob} to apply any overrides related to this
 * interface.
 *
 */
public class DatabaseJobAdapter implements DatabaseJob {
    /**
     * {@inheritDoc}
     */
    @Override
    public void reschedule(
            JobExecutionContext job,
            Exception cause)
            throws SchedulerException {
    }
}
