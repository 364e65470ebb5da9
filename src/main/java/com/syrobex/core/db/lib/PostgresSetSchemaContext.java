/*
 * Implements a connection context that sets a connection's schema search path to a fixed list of
 * schemas through PostgresHelper. The nested factory holds one search path. Each time a context is
 * requested, it builds a new context from that path through the assisted-injection creator. The
 * two creator interfaces are the factory signatures that Guice assisted injection implements.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class PostgresSetSchemaContext implements ConnectionContext {
	private final List<String> mSetSchemasTo;
	private final PostgresHelper mHelper;

	@Inject
	PostgresSetSchemaContext(@Assisted List<String> setSchemasTo, PostgresHelper factory) {
		mSetSchemasTo = checkNotNull(setSchemasTo);
		mHelper = checkNotNull(factory);
	}

	@Override
	public void setConnectionState(Connection connection) throws SQLException {
		// The whole stored list is handed to the helper on every call, so each connection passed
		// in gets the same schemas in the same order.
		mHelper.setSearchPath(connection, mSetSchemasTo);
	}

	@Override
	public String toString() {
		return "schemas: " + mSetSchemasTo;
	}

	public static final class PostgresSetSchemaContextFactory implements
			ConnectionContextFactory<ConnectionContextParameterCollection> {
		private final PostgresSetSchemaContextCreator mFactory;
		private final List<String> mSearchPath;

		@Inject
		PostgresSetSchemaContextFactory(@Assisted List<String> searchPath, PostgresSetSchemaContextCreator factory) {
			mSearchPath = checkNotNull(searchPath);
			mFactory = checkNotNull(factory);
		}

		@Override
		public PostgresSetSchemaContext createConnectionContext(ConnectionContextParameterCollection info) {
			// Every context built by this factory shares the one search path given at
			// construction.
			return mFactory.create(mSearchPath);
		}

	}

	public interface PostgresSetSchemaContextCreator {
		PostgresSetSchemaContext create(List<String> setSchemasTo);
	}

	public interface PostgresSetSchemaContextFactoryCreator {
		PostgresSetSchemaContextFactory create(List<String> searchPath);
	}
}
