/*
 * Wraps Postgres's pg_start_backup and pg_stop_backup functions in prepared statements for
 * replication backups. prepare must run before either operation, because both statement fields
 * stay null until then. SQL errors that PostgresHelper classifies as object-state errors become
 * BackupOperationFailedException, and every other SQLException is rethrown unchanged.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.core.db.lib.PostgresManagementDatabase.ReplicationApi;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ReplicationApiImpl extends PostgresDatabaseApiAdapter implements ReplicationApi {
	/**
	 * The first argument is the backup label; true asks Postgres for an immediate checkpoint
	 * instead of waiting for a regular one.
	 */
	private static final String START_BACKUP = "select pg_start_backup( 'replication', true )";
	private static final String STOP_BACKUP = "select pg_stop_backup()";
	private final PostgresHelper mPgHelper;
	private PreparedStatement mStartBackup;
	private PreparedStatement mStopBackup;

	@AssistedInject
	public ReplicationApiImpl(@Assisted AnnotatedConnection connection, JdbcHelperFactory factory,
			PostgresHelper pgHelper) {
		super(connection, factory);
		mPgHelper = checkNotNull(pgHelper);
	}

	@Override
	public void prepare() throws SQLException {
		super.prepare();
		// The superclass is prepared first, since the statements are built from its JDBC helper.
		mStartBackup = getJdbcHelper().forStatement(START_BACKUP).get();
		mStopBackup = getJdbcHelper().forStatement(STOP_BACKUP).get();
	}

	@Override
	public void startReplicationBackup() throws SQLException, BackupOperationFailedException {
		try {
			// The function's result rows are not read; only success or failure matters.
			getJdbcHelper().query(mStartBackup);
		} catch (SQLException e) {
			if (mPgHelper.isObjectStateError(e)) {
				// Only the message text is carried over; the original exception is not attached as
				// a cause.
				throw new BackupOperationFailedException("The backup START operation failed: " + e.getMessage());
			}
			throw e;
		}
	}

	@Override
	public void stopReplicationBackup() throws SQLException, BackupOperationFailedException {
		try {
			getJdbcHelper().query(mStopBackup);
		} catch (SQLException e) {
			if (mPgHelper.isObjectStateError(e)) {
				// As with start, errors outside the object-state class are rethrown as plain
				// SQLException.
				throw new BackupOperationFailedException("The backup STOP operation failed: " + e.getMessage());
			}
			throw e;
		}
	}
}
