/*
 * Operations DefaultDatabaseJob relies on: validating a job at construction, resolving the
 * connection context it declares, and running it with resolved APIs either plainly or in a
 * transaction.
 */
package com.syrobex.core.db.lib;

import java.lang.annotation.Annotation;

import org.quartz.JobExecutionContext;

public interface DefaultDatabaseJobHelper {

    Class<?>[] getApis(Class<? extends DatabaseJob> clazz);

    Object invoke(DatabaseJob job, JobExecutionContext jobContext, DatabaseApi[] apis) throws Exception;

    Object transact(DatabaseJob job, JobExecutionContext jobContext, DatabaseApi[] apis) throws Exception;

    void checkJobType(DatabaseJob job);

    boolean isMessagingApi(Class<? extends DatabaseJob> jobClass);

    ConnectionContext getConnectionContext(DatabaseJob databaseJob, Class<? extends Annotation> annotation);
}
