package com.syrobex.core.scheduling.lib;

import com.google.common.base.Optional;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.time.Clock;
import java.time.Instant;
import java.util.Date;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 *
 * Helper for easily rescheduling the job corresponding to the provided JobExecutionContext
 */
public class JobReschedulingHelper {

    private final Clock mClock;
    private final JobExecutionContext mExecutionContext;
    private final Scheduler mScheduler;

    @AssistedInject
    JobReschedulingHelper(final Clock clock, @Assisted final JobExecutionContext executionContext) {
        mClock = clock;
        mExecutionContext = executionContext;
        // The scheduler is captured from the context that fired the job.
        mScheduler = executionContext.getScheduler();
    }

    /**
     *
     * Gets the cause of a JobExecutionException. The exception is returned if no cause can be retrieved
     *
     * @param exception the JobExecutionException for which we need to retrieve the cause
     * @return the cause of the JobExecutionException, or the exception itself
     */
    public Throwable getCause(final JobExecutionException exception) {
        // Returns the wrapped cause when one exists, so callers see the original failure.
        return exception.getCause() == null ? exception : exception.getCause();
    }

    /**
     * Reschedules the current job to run again in the given number of seconds.
     *
     * @param delayInSeconds the number of seconds to wait before running again.
     * @return the new trigger to run the job again
     * @throws SchedulerException
     */
    public Trigger rescheduleInSeconds(final int delayInSeconds) throws SchedulerException {
        return rescheduleInSeconds(delayInSeconds, new JobDataMap());
    }

    /**
     * Reschedules the current job to run again in the given number of seconds, providing the
     * job with additional data to execute properly.
     *
     * @param delayInSeconds the number of seconds to wait before running again.
     * @param jobDataToAdd the additional data to provide the job so it can run again.
     *
     * @return the new trigger to run the job again
     * @throws SchedulerException
     */
    public Trigger rescheduleInSeconds(final int delayInSeconds, final JobDataMap jobDataToAdd) throws SchedulerException {
        // Example: with the clock at 10:00:00 and delayInSeconds 30, the start time is 10:00:30. A
        // negative delay gives a start time in the past.
        final Date startTime = new Date(mClock.instant().plusSeconds(delayInSeconds).toEpochMilli());

        final Trigger trigger = newTriggerBuilderWithIdentity()
                .forJob(mExecutionContext.getJobDetail())
                .usingJobData(jobDataToAdd)
                .startAt(startTime)
                .build();

        return reschedule(trigger);
    }

    /**
     * Reschedules the current job to run again at the specified instant.
     *
     * @param instant when to run the job again
     * @return the new trigger to run the job
     * @throws SchedulerException
     */
    public Trigger rescheduleFor(final Instant instant) throws SchedulerException {
        final Trigger trigger = newTriggerBuilderWithIdentity()
                .forJob(mExecutionContext.getJobDetail())
                .startAt(new Date(instant.toEpochMilli()))
                .build();

        return reschedule(trigger);
    }

    /**
     * Reschedules the current job to run again at the specified instant, providing the job with additional
     * data to run properly.
     *
     * @param instant when to run the job again
     * @param jobDataToAdd the additional data to provide the job so it can run again.
     *
     * @return the new trigger to run the job
     * @throws SchedulerException
     */
    public Trigger rescheduleFor(final Instant instant, final JobDataMap jobDataToAdd) throws SchedulerException {
        final Trigger trigger = newTriggerBuilderWithIdentity()
                .forJob(mExecutionContext.getJobDetail())
                .startAt(new Date(instant.toEpochMilli()))
                .usingJobData(jobDataToAdd)
                .build();

        return reschedule(trigger);
    }

    /**
     * Reschedules the current job to run right away.
     *
     * @return the new trigger to run the job
     * @throws SchedulerException
     */
    public Trigger rescheduleImmediately() throws SchedulerException {
        final Trigger trigger = newTriggerBuilderWithIdentity()
                .forJob(mExecutionContext.getJobDetail())
                .startNow()
                .build();

        return reschedule(trigger);
    }


    /**
     * Replaces the trigger that fired the current execution, so the job keeps a single pending
     * trigger rather than gaining a second one.
     */
    private Trigger reschedule(final Trigger trigger) throws SchedulerException {
        mScheduler.rescheduleJob(mExecutionContext.getTrigger().getKey(), trigger);
        return trigger;
    }

    private TriggerBuilder<Trigger> newTriggerBuilderWithIdentity() {
        // Reuses the trigger identity stored in the job's data map, if any; otherwise withIdentity
        // receives null.
        final Optional<TriggerKey> triggerIdentity = CommonDataMapKeys.getTriggerIdentity(mExecutionContext.getJobDetail().getJobDataMap());
        return TriggerBuilder.newTrigger().withIdentity(triggerIdentity.orNull());
    }

}
