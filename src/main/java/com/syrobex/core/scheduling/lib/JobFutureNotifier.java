package com.syrobex.core.scheduling.lib;

import org.quartz.JobDetail;
import org.quartz.JobListener;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;

/**
 * Notifier interface extending methods from the Scheduler and Job listeners.
 * Defines a way to register a job and fetch its {@link JobFuture}.
 */
public interface JobFutureNotifier extends SchedulerListener, JobListener {

	/**
	 * Registers a specific job enabling asynchronous notification for the provided job.
	 *
	 * @param job The quartz job detail pointing to an existing job to be listened to.
	 * @return The job future containing the result information of the job as it is being processed.
	 */
	JobFuture registerJob( JobDetail job );

	/**
	 * Updates (or creates if not registered) the job detail's job future with an exception.
	 *
	 * @param job The job detail that is missing the associated job future.
	 * @param exception The exception that prevented the job from being registered/scheduled.
	 */
	JobFuture notifySchedulingFailure( JobDetail job, SchedulerException exception );
}
