/*
 * Pauses or resumes, through the scheduler, every job in the group of a given JobKey, and refuses
 * the default group.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Default implementation of JobPauseHelper.
 *
 */
public class JobPauseHelperImpl implements JobPauseHelper {

    /**
     * Reads the group Quartz assigns to a key built without one, which is its default group.
     */
    private static final String DEFAULT_GROUP = JobKey.jobKey( "x" ).getGroup();

    private final Scheduler mScheduler;

    @Inject
    public JobPauseHelperImpl(final Scheduler scheduler) {
        mScheduler = scheduler;
    }

    @Override
    public void pauseJobGroup(final JobKey jobKey) throws SchedulerException {
        final GroupMatcher<JobKey> groupMatcher = createGroupMatcher(jobKey);
        mScheduler.pauseJobs(groupMatcher);
    }

    @Override
    public void resumeJobGroup(final JobKey jobKey) throws SchedulerException {
        final GroupMatcher<JobKey> groupMatcher = createGroupMatcher(jobKey);
        mScheduler.resumeJobs(groupMatcher);
    }

    /**
     * A null key or group fails with NullPointerException. The default group is rejected with
     * SchedulerException, since matching it would pause or resume every job created without an
     * explicit group. Groups are matched by exact name.
     */
    private GroupMatcher<JobKey> createGroupMatcher(final JobKey jobKey) throws SchedulerException {
        final String group = Preconditions.checkNotNull(Preconditions.checkNotNull(jobKey).getGroup());
        if (DEFAULT_GROUP.equals(group)) {
            final String msg = String.format(
                    "%s cannot be used to pause or resume the default group %s",
                    getClass().getSimpleName(),
                    DEFAULT_GROUP);
            throw new SchedulerException(msg);
        }

        return GroupMatcher.groupEquals(group);
    }
}
