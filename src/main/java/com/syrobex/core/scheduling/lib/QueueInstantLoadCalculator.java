/*
 * Measures a scheduler's instantaneous queue load: the number of jobs currently executing, plus
 * every overdue fire time across all triggers of all jobs in all job groups. A SchedulerException
 * is rethrown wrapped as InstantMetricProviderException.
 */
package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.syrobex.core.metrics.lib.InstantMetricProvider;
import com.syrobex.core.metrics.lib.InstantMetricProviderException;

import java.util.Date;
import java.util.List;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;

public class QueueInstantLoadCalculator
    implements InstantMetricProvider<Long>
{
    private final Scheduler mScheduler;

    @Inject
    public QueueInstantLoadCalculator(final Scheduler scheduler) {
        mScheduler = checkNotNull(scheduler);
    }

    @Override
    public Long get() throws InstantMetricProviderException {
        try {
            return tryGet();
        } catch (final SchedulerException ex) {
            throw new InstantMetricProviderException(ex);
        }
    }

    private long tryGet() throws SchedulerException {
        // One snapshot of the current time is used for every trigger, so all triggers are measured
        // against the same instant.
        final Date now = new Date();
        long count = mScheduler.getCurrentlyExecutingJobs().size();

        for (final String groupName : mScheduler.getJobGroupNames()) {
            final GroupMatcher<JobKey> group = GroupMatcher.groupEquals(groupName);

            for (final JobKey jobKey : mScheduler.getJobKeys(group)) {
                final List<? extends Trigger> triggersOfJob = mScheduler.getTriggersOfJob(jobKey);

                for (final Trigger trigger : triggersOfJob) {
                    // A trigger with no next fire time adds nothing.
                    Date next = trigger.getNextFireTime();

                    // Count every fire time that is already overdue
                    while (next != null && next.before(now)) {
                        ++count;
                        // A repeating trigger that has fallen behind counts every missed slot. For
                        // a one-minute trigger whose next fire time was 3.5 minutes ago, the times
                        // at −3.5, −2.5, −1.5 and −0.5 minutes give 4.
                        next = trigger.getFireTimeAfter(next);
                    }
                }
            }
        }

        return count;
    }
}
