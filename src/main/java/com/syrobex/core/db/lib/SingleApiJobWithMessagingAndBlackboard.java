/*
 * Like the messaging job contract, except that the job also receives the message bus blackboard
 * API alongside messaging and one database API.
 */
package com.syrobex.core.db.lib;

import com.syrobex.core.db.messaging.lib.MessageBusDatabase;

import org.quartz.JobExecutionContext;

public interface SingleApiJobWithMessagingAndBlackboard<T, D extends DatabaseApi> extends DatabaseJob
{
    T execute(JobExecutionContext context, MessageBusDatabase.MessageBusApi messaging, MessageBusDatabase.MessageBusBlackboardApi blackboard, D database) throws Exception;
}
