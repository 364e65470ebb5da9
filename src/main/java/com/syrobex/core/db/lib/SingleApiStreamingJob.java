package com.syrobex.core.db.lib;

import org.quartz.JobExecutionContext;

/**
 * Streaming variant with no result value. The Void return type keeps it callable through the same
 * generic execution path, and implementations return null.
 */
public interface SingleApiStreamingJob<D extends DatabaseApi> extends DatabaseJob
{
    /**
     * Execute the job
     * @param context of the job execution. Contains information about the trigger that started the job.
     * @param api dedicated for this job
     * @throws Exception if an unrecoverable error occurs.
     */
    Void execute(JobExecutionContext context, D api) throws Exception;
}
