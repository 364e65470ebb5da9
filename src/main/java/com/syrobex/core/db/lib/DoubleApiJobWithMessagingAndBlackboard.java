package com.syrobex.core.db.lib;

import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusBlackboardApi;

import org.quartz.JobExecutionContext;

/**
 * A job that receives the message bus, the blackboard API and two database APIs; neither D1 nor D2
 * may be the bus or the blackboard.
 */
public interface DoubleApiJobWithMessagingAndBlackboard<T, D1 extends DatabaseApi, D2 extends DatabaseApi> extends DatabaseJob {

    /**
     * Executes the database job. The implementation doesn't need to handle transactions or close the database.
     * By default, a job will already specify the API class(es) its getting. The API classes should be used from
     * this job as parameters to this method to perform a task and return a result.
     *
     * @param api1
     *            first api to be used in job execution
     * @param api2
     *            second api to be used in job execution
     * @return result upon successful completion of the job.
     * @throws Exception if the job fails
     */
    T execute(JobExecutionContext context, MessageBusApi messageBus, MessageBusBlackboardApi bbApi, D1 api1, D2 api2) throws Exception;
}
