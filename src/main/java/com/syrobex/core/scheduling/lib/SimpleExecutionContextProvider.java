package com.syrobex.core.scheduling.lib;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * Provides a {@link JobExecutionContext} as a job result.
 */
public interface SimpleExecutionContextProvider extends JobResultProvider<JobExecutionContext, SchedulerException> {

	/**
	 * Returns the {@link JobExecutionContext}.
	 */
	@Override
	JobExecutionContext get() throws SchedulerException;

	/**
	 * Returns and clears the {@link JobExecutionContext}.
	 * @return the execution context
	 */
	@Override
	JobExecutionContext drain() throws SchedulerException;

}
