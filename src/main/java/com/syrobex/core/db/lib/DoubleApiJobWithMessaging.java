package com.syrobex.core.db.lib;

import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;

import org.quartz.JobExecutionContext;

/**
 * A database job that receives the message bus plus two database APIs; the bus is supplied
 * separately and must not be D1 or D2.
 */
public interface DoubleApiJobWithMessaging<T, D1 extends DatabaseApi, D2 extends DatabaseApi>
        extends DatabaseJob {

    /**
     * Executes the database job. The implementation doesn't need to handle transactions or close the database.
     * By default, a job will already specify the API class(es) its getting. The API classes should be used from
     * this job as parameters to this method to perform a task and return a result.
     * 
     * @param messageBus
     *            MessageBus to be used in job execution
     * @param api1
     *            first api to be used in job execution
     * @param api2
     *            second api to be used in job execution
     * @return result upon successful completion of the job.
     * @throws Exception if the job fails
     */
    T execute(JobExecutionContext context, MessageBusApi messageBus, D1 api1, D2 api2) throws Exception;
}
