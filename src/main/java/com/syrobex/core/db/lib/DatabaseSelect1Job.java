/*
 * Quartz job that checks a database is reachable by calling select1 on the DatabaseApi it is given
 * and returns no value; Guice builds it through the package-private constructor.
 */
package com.syrobex.core.db.lib;

import com.google.inject.Inject;

import java.sql.SQLException;

import org.quartz.JobExecutionContext;

@DatabaseJobContext(AbsentJobContext.class)
public class DatabaseSelect1Job extends DatabaseJobAdapter implements SingleApiJob<Void, DatabaseApi> {

    @Inject
    DatabaseSelect1Job() {
        // Guice injected...
    }

    @Override
    public Void execute(JobExecutionContext context, DatabaseApi api) throws SQLException {
        api.select1();
        return null;
    }

}
