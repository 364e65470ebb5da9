package com.syrobex.core.scheduling.lib;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * Allows job to be scheduled
 *
 */
public interface JobSubmitter {

    /**
     *  Submit a job to run now and add the expected result getter to the job
     */
    <T extends JobResultProvider<?, ?>> T submitNow(Class<? extends Job> job, Class<T> resultProvider );

    <T extends JobResultProvider<?, ?>> T submit( Class<? extends Job> job, Class<T> resultProvider, Trigger trigger );

    /**
     * Submit a job to run now and add the expected result getter to the job
     */
    <T extends JobResultProvider<?, ?>> T submitNow(
            Class<? extends Job> job, JobDataMap dataMap, Class<T> resultProvider );

    <T extends JobResultProvider<?, ?>> T submit(
            Class<? extends Job> job, JobDataMap dataMap, Class<T> resultProvider, Trigger trigger );

    /**
     * These variants schedule without a result provider, so scheduler failures reach the caller
     * directly.
     */
    void submitNow( Class<? extends Job> job ) throws SchedulerException;

    void submit( Class<? extends Job> job, Trigger trigger ) throws SchedulerException;

    void submitNow( Class<? extends Job> job, JobDataMap dataMap ) throws SchedulerException;

    void submit( Class<? extends Job> job, JobDataMap dataMap, Trigger trigger ) throws SchedulerException;
}
