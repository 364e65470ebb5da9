package com.syrobex.core.db.lib;

import org.quartz.JobExecutionContext;

/**
 * Job that gets one dedicated database API of type D and returns a result of type T.
 */
public interface SingleApiJob<T, D extends DatabaseApi> extends DatabaseJob
{
    /**
     * Execute the job
     * @param context of the job execution. Contains information about the trigger that started the job.
     * @param api dedicated for this job
     * @return result of the execution
     * @throws Exception if an unrecoverable error occurs.
     */
    T execute(JobExecutionContext context, D api) throws Exception;
}
