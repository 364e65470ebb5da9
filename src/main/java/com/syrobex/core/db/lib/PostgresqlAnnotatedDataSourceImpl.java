/*
 * Wraps a JDBC DataSource together with an annotation, a DBMS id and its properties. Each
 * connection it hands out is wrapped as an AnnotatedConnection and logged with backend details
 * read through a Postgres database adapter. It then gets a search path built from required
 * namespaces plus those optional namespaces that exist in the catalog. validateDbmsVersion
 * compares the server version reported by JDBC metadata with the configured version and rejects
 * any mismatch.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.String.format;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.core.db.lib.AnnotatedDataSource.PostgresqlAnnotatedDataSource;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbStructures.PgConnectionBackendInfo;
import com.syrobex.core.db.lib.DbStructures.PgConnectionProperties;
import com.syrobex.core.db.lib.ResultSetReaders.NamespaceReader;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

class PostgresqlAnnotatedDataSourceImpl implements PostgresqlAnnotatedDataSource {
	private final DataSource mDataSource;
	private final Class<? extends Annotation> mAnnotation;
	private final DataSourceProperties mDataSourceProperties;
	private final PgConnectionProperties mConnectionProperties;
	private final EventRecorder mEventRecorder;
	private final JdbcHelperFactory mHelperFactory;
	/**
	 * Used only to build an adapter over a fresh connection so its backend info can be logged.
	 */
	private final DatabaseFactory<PostgresDatabaseAdapter> mPgDbFactory;
	private UUID mDbms;

	@AssistedInject
	PostgresqlAnnotatedDataSourceImpl(@Assisted UUID dbms, @Assisted DataSource dataSource,
			@Assisted Class<? extends Annotation> annotation,
			@Assisted DataSourceProperties dataSourceProperties,
			@Assisted PgConnectionProperties connectionProperties,
			DatabaseFactory<PostgresDatabaseAdapter> pgDbFactory, JdbcHelperFactory helperFactory,
			EventRecorderFactory factory) {
		mEventRecorder = factory.newEventRecorder(getClass());
		mDbms = checkNotNull(dbms);
		mDataSource = checkNotNull(dataSource);
		mAnnotation = checkNotNull(annotation);
		mDataSourceProperties = checkNotNull(dataSourceProperties);
		mConnectionProperties = checkNotNull(connectionProperties);
		mHelperFactory = checkNotNull(helperFactory);
		mPgDbFactory = checkNotNull(pgDbFactory);
	}

	@Override
	public void validateDbmsVersion(AnnotatedConnection connection) throws DatabaseException {
		try {
			// The server version is read as text first so it can be checked against PgVersion's
			// known formats before parsing.
			String pgVersion = getDataSourcePgVersion(connection);
			if (!PgVersion.isValid(pgVersion)) {
				throw new DatabaseException("Unknown PG VERSION " + pgVersion);
			}
			PgVersion actualPgVersion = PgVersion.of(pgVersion);
			PgVersion expectedPgVersion = PgVersion.of(mDataSourceProperties.getDbmsVersion());
			// An exact match is required, so a server of any other recognised version is refused
			// even if it is newer.
			if (!actualPgVersion.equals(expectedPgVersion)) {
				throw new DatabaseException(String.format("Cannot connect to a postgres data source with version %s."
						+ " Expecting: %s", actualPgVersion.getTextVersion(), expectedPgVersion.getTextVersion()));
			}
		} catch (SQLException e) {
			// Metadata failures surface as DatabaseException, so callers handle a single failure
			// type for version problems.
			throw new DatabaseException("Cannot determine postgres data source version due to exception", e);
		}
	}

	/*
	 * From Postgres 10 on, the major version alone identifies a release;
	 * older releases are identified by major.minor.
	 */
	private String getDataSourcePgVersion(AnnotatedConnection connection) throws SQLException {
		DatabaseMetaData metaData = connection.getConnection().getMetaData();
		// At or above the major version of PG_103 only the major number is returned, for example
		// "14" for a server reporting 14.2 when that threshold is no higher than 14. Below it the
		// result is major.minor, so 9 and 6 give "9.6".
		if (metaData.getDatabaseMajorVersion() >= PgVersion.PG_103.getMajorVersion()) {
			return String.valueOf(metaData.getDatabaseMajorVersion());
		} else {
			return format("%d.%d", metaData.getDatabaseMajorVersion(), metaData.getDatabaseMinorVersion());
		}
	}

	@Override
	public AnnotatedConnection getConnection() throws SQLException, DatabaseConnectionClosedException {
		// Each call opens a new connection from the data source. Nothing here closes it, so the
		// returned wrapper carries it to the caller.
		Connection connection = mDataSource.getConnection();
		AnnotatedConnection annotatedConnection = new AnnotatedConnectionImpl(
				connection, mAnnotation, mDbms, mDataSourceProperties);
		// Logging runs before the search path is touched, so a failure while reading backend info
		// throws before any session state is changed.
		logInfo(annotatedConnection);

		JdbcHelper helper = mHelperFactory.newHelper(connection);
		List<String> searchPath = getSearchPath(getNamespaces(helper));

		// With no namespaces to set, the server's default search path is left as it is.
		if (!searchPath.isEmpty()) {
			// Names are joined as they stand. For example, ["core", "audit"] becomes "set
			// search_path to core, audit".
			helper.execute("set search_path to " + Joiner.on(", ").join(searchPath));
		}
		return annotatedConnection;
	}

	private void logInfo(AnnotatedConnection connection) throws SQLException, DatabaseConnectionClosedException {
		PostgresDatabaseAdapter db = mPgDbFactory.newDatabase(connection);
		// The cast relies on the Postgres adapter returning Postgres-specific backend info.
		PgConnectionBackendInfo backendInfo = (PgConnectionBackendInfo) db.getBackendConnectionInfo().get();
		mEventRecorder
				.tag(InfoGranularity.minutia)
				.info("d772e238-3739-40e5-9f30-006638704171",
						"Created new postgres client connection {1}:{2} (pid {3}) annotated with '{4}'"
						+ " for the following properties:\n{5}\nThe full backend connection info are:\n{6}",
						mEventRecorder.newArgument(InfrastructureDomain.address, backendInfo.getClientAddress()),
						mEventRecorder.newArgument(InfrastructureDomain.port, backendInfo.getClientPort()),
						mEventRecorder.newArgument(InfrastructureDomain.pid, backendInfo.getPid()),
						mEventRecorder.newArgument(InfrastructureDomain.className, mAnnotation.getName()),
						mEventRecorder.newArgument("properties", mConnectionProperties),
						mEventRecorder.newArgument("backend info", backendInfo));
	}

	/**
	 * Required namespaces come first and are added without checking that they exist. Optional ones
	 * follow in configured order, kept only if present. For example, required [a], optional [b, c]
	 * and existing [a, c] gives [a, c].
	 */
	private List<String> getSearchPath(List<String> namespaces) {
		List<String> searchPath = Lists.newArrayList(mConnectionProperties.getRequiredNamespaceList());
		for (String namespace : mConnectionProperties.getOptionalNamespaceList()) {
			if (namespaces.contains(namespace)) {
				searchPath.add(namespace);
			}
		}
		return searchPath;
	}

	private List<String> getNamespaces(JdbcHelper helper) throws SQLException {
		// pg_namespace lists every schema in the connected database, so the result is the full set
		// that optional namespaces are checked against.
		ResultSet query = helper.query("select nspname from pg_catalog.pg_namespace");
		NamespaceReader reader = new NamespaceReader(query);
		List<String> namespaces = Lists.newArrayList();
		while (reader.hasNext()) {
			namespaces.add(reader.getNamespace());
		}
		return namespaces;
	}

	@Override
	public Class<? extends Annotation> getAnnotation() {
		return mAnnotation;
	}

	@Override
	public boolean isAssociatedTo(Class<? extends Annotation> annotation) {
		// Uses exact class equality, so a different annotation type never matches even if related.
		return mAnnotation.equals(annotation);
	}

	@Override
	public DataSourceProperties getDataSourceProperties() {
		return mDataSourceProperties;
	}

	@Override
	public PgConnectionProperties getConnectionProperties() {
		return mConnectionProperties;
	}
}
