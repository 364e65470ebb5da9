package com.syrobex.core.scheduling.lib;

import org.quartz.JobKey;
import org.quartz.SchedulerException;

/**
 * Helper that pauses and resumes all jobs whose JobKey belongs to the same group.
 *
 */
public interface JobPauseHelper {

    /**
     * Pauses every job whose key shares the group of jobKey, not just that one job.
     */
    void pauseJobGroup(final JobKey jobKey) throws SchedulerException;

    void resumeJobGroup(final JobKey jobKey) throws SchedulerException;

}
