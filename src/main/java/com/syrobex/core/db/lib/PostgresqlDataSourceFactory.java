/*
 * Builds Postgres data sources by reflection on the driver's PGSimpleDataSource, loaded by name,
 * so the driver class is needed only at runtime. The constructor resolves every getter and setter
 * once, and construction fails if any is missing. Each request parses the Postgres connection
 * properties, instantiates and configures a data source, and logs server, port and database read
 * back from it. It then passes everything to the creator, which returns the annotated data source.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.utilities.lib.CommonStaticUtilities;
import com.syrobex.core.db.lib.AnnotatedDataSource.AnnotatedDataSourceCreator;
import com.syrobex.core.db.lib.DbStructures.ConnectionProperties;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbStructures.PgConnectionProperties;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.UUID;

import javax.sql.DataSource;

public class PostgresqlDataSourceFactory implements DataSourceFactory {
	private final EventRecorder mEventRecorder;
	private static final String DATA_SOURCE_CLASS = "org.postgresql.ds.PGSimpleDataSource";
	private final AnnotatedDataSourceCreator mCreator;
	private final Class<? extends DataSource> mDataSourceClass;

	/**
	 * These method handles are resolved once and reused for every data source this factory
	 * creates.
	 */
	private final Method mGetServerName;
	private final Method mSetServerName;
	private final Method mGetPortNumber;
	private final Method mSetPortNumber;
	private final Method mGetDatabaseName;
	private final Method mSetDatabaseName;
	private final Method mSetUser;
	private final Method mSetPassword;
	private final Method mSetSsl;
	private final Method mSetSslFactory;
	private final Method mSetApplicationName;

	@Inject
	PostgresqlDataSourceFactory(EventRecorderFactory factory, AnnotatedDataSourceCreator creator) {
		mEventRecorder = factory.newEventRecorder(getClass());
		mCreator = checkNotNull(creator);
		// The class must be loaded before any loadMethod call, because loadMethod looks methods up
		// on mDataSourceClass.
		mDataSourceClass = CommonStaticUtilities.loadClass(DATA_SOURCE_CLASS);
		mGetServerName = loadMethod("getServerName");
		mSetServerName = loadMethod("setServerName", String.class);
		mGetPortNumber = loadMethod("getPortNumber");
		mSetPortNumber = loadMethod("setPortNumber", int.class);
		mGetDatabaseName = loadMethod("getDatabaseName");
		mSetDatabaseName = loadMethod("setDatabaseName", String.class);
		mSetUser = loadMethod("setUser", String.class);
		mSetPassword = loadMethod("setPassword", String.class);
		mSetSsl = loadMethod("setSsl", boolean.class);
		// Method lookup is case-sensitive, so this name must match the driver's setter exactly as
		// written.
		mSetSslFactory = loadMethod("setSslfactory", String.class);
		mSetApplicationName = loadMethod("setApplicationName", String.class);
	}

	@Override
	public AnnotatedDataSource newDataSource(UUID dbms, DataSourceProperties properties,
			Class<? extends Annotation> annotation, ConnectionProperties connectionProperties)
			throws DataSourceNotConfigurableException {
		// Parsing comes first, so malformed properties fail before any data source object is
		// created.
		PgConnectionProperties pgProperties = newPgConnectionProperties(connectionProperties);
		DataSource dataSource = newDataSource(properties, pgProperties);
		log(dataSource);
		return mCreator.newPgDataSource(dbms, dataSource, annotation, properties, pgProperties);
	}

	private PgConnectionProperties newPgConnectionProperties(ConnectionProperties connectionProperties)
			throws DataSourceNotConfigurableException {
		try {
			// The raw properties payload is parsed as a PgConnectionProperties protobuf; parse
			// errors become DataSourceNotConfigurableException.
			PgConnectionProperties pgProperties = PgConnectionProperties.parseFrom(connectionProperties
					.getProperties());
			return pgProperties;
		} catch (InvalidProtocolBufferException e) {
			throw new DataSourceNotConfigurableException("Unable to parse connection properties using '"
					+ PgConnectionProperties.class.getName() + "'", e);
		}
	}

	private DataSource newDataSource(DataSourceProperties properties, PgConnectionProperties pgProperties)
			throws DataSourceNotConfigurableException {
		try {
			// newInstance needs an accessible no-argument constructor. That failure, and any
			// setter failure below, is caught at the end and rethrown as
			// DataSourceNotConfigurableException.
			DataSource dataSource = mDataSourceClass.newInstance();
			mSetServerName.invoke(dataSource, properties.getServerName());
			mSetPortNumber.invoke(dataSource, properties.getPort());
			mSetDatabaseName.invoke(dataSource, properties.getDatabaseName());
			mSetUser.invoke(dataSource, properties.getUser());
			mSetPassword.invoke(dataSource, properties.getPassword());
			mSetSsl.invoke(dataSource, properties.getUseSsl());
			mSetSslFactory.invoke(dataSource, properties.getSslFactoryName());
			// The application name is set only when present in the parsed properties; otherwise
			// the driver's default stays.
			if (pgProperties.hasApplicationName()) {
				mSetApplicationName.invoke(dataSource, pgProperties.getApplicationName());
			}
			return dataSource;
		} catch (Exception e) {
			throw new DataSourceNotConfigurableException("Failed to create a new data source of type '"
					+ mDataSourceClass.getName()
					+ "' using the following properties\n" + properties, e);
		}
	}

	/**
	 * Each value is read back separately, so a failure in one is logged as "unavailable" without
	 * hiding the others.
	 */
	private void log(DataSource dataSource) {
		String hostname;
		try {
			hostname = (String) mGetServerName.invoke(dataSource);
		} catch (Exception e) {
			hostname = "unavailable";
		}
		String port;
		try {
			// A null or non-Integer result makes the cast or toString throw, which also falls back
			// to "unavailable".
			port = ((Integer) mGetPortNumber.invoke(dataSource)).toString();
		} catch (Exception e) {
			port = "unavailable";
		}
		String database;
		try {
			database = (String) mGetDatabaseName.invoke(dataSource);
		} catch (Exception e) {
			database = "unavailable";
		}

		mEventRecorder
				.tag(InfoGranularity.minutia)
				.info("41f72498-f25e-4aab-88b1-8c1bfa297ebd",
						"Created a new data source for server {1}, port {2}, and database {3}",
						mEventRecorder.newArgument(InfrastructureDomain.hostname, hostname),
						mEventRecorder.newArgument(InfrastructureDomain.port, port),
						mEventRecorder.newArgument("database", database));
	}

	/**
	 * getMethod finds only public methods, inherited ones included. Any lookup failure becomes
	 * IllegalStateException and aborts construction of the factory.
	 */
	private Method loadMethod(String methodName, Class<?>... parameterTypes) {
		try {
			return mDataSourceClass.getMethod(methodName, parameterTypes);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load data source method '" + methodName
					+ "' for class '" + mDataSourceClass.getName()
					+ "'", e);
		}
	}

}
