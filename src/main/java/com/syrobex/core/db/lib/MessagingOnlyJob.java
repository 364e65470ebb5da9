package com.syrobex.core.db.lib;

import com.syrobex.core.db.messaging.lib.MessageBusDatabase;

import org.quartz.JobExecutionContext;

/**
 * An interface to perform work that does not have access to database connections. Therefore, only messaging operations are allowed in these jobs.
 */
public interface MessagingOnlyJob<T> extends DatabaseJob {
    /**
     * Executes a job that does not have access to database connection. Only messaging operations are allowed.
     *
     * @param jec
     *            The job execution context
     * @param messenger
     *            Provides API to send messages on the message bus
     * @return The result returned from the implementation
     * @throws Exception
     *             An Exception with details about the error.
     */
    T execute(JobExecutionContext jec, MessageBusDatabase.MessageBusApi messenger) throws Exception;
}
