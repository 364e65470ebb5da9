/*
 * Contract for a Quartz-triggered database job that receives a message bus API plus one database
 * API and returns a result of type T.
 */
package com.syrobex.core.db.lib;

import com.syrobex.core.db.messaging.lib.MessageBusDatabase;

import org.quartz.JobExecutionContext;

public interface SingleApiJobWithMessaging<T, D extends DatabaseApi> extends DatabaseJob
{
    T execute(JobExecutionContext context, MessageBusDatabase.MessageBusApi messaging, D database) throws Exception;
}
