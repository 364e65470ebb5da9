/*
 * Reads the database's current transaction time with a statement prepared once in prepare() and
 * run through the shared JdbcHelper. prepare() must run before getTransactionInstant(), since mNow
 * stays null until then.
 */
package com.syrobex.core.db.lib;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;

public class PostgresCommonDatabaseApiImpl extends PostgresDatabaseApiAdapter implements CommonDatabaseApi {
    private PreparedStatement mNow;

    @AssistedInject
    public PostgresCommonDatabaseApiImpl(@Assisted AnnotatedConnection connection, JdbcHelperFactory jdbcHelperFactory) {
        super(connection, jdbcHelperFactory);
    }

    @Override
    public void prepare() throws SQLException {
        super.prepare();
        // PostgreSQL's now() gives the start time of the current transaction, so calls within one
        // transaction return the same instant.
        mNow = getConnection().prepareStatement("select now() as transactionInstant");
    }

    @Override
    public Instant getTransactionInstant() throws SQLException {
        ResultSetReaders.GenericReader resultCursor = new ResultSetReaders.GenericReader(getJdbcHelper().query(mNow));
        // The column label read here must match the alias in the prepared SQL.
        return resultCursor.nextOrThrow().getInstant("transactionInstant");
    }
}
