/*
 * Provides a Postgres database adapter for the public schema that offers
 * PublicDatabaseAdministration on top of the APIs its superclass serves.
 */
package com.syrobex.core.db.lib;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.db.lib.PublicDatabase.PublicDatabaseAdministration;

import java.sql.SQLException;

public class PublicDatabaseImpl extends PostgresDatabaseAdapter implements PublicDatabase {
	private final PublicDatabaseAdministration mAdmin;

	@Inject
	public PublicDatabaseImpl(@Assisted AnnotatedConnection connection,
			JdbcHelperFactory helperFactory, EventRecorderFactory factory,
			DatabaseFactoryRegistry dbRegistry) {
		super(connection, helperFactory, factory);
		// The administration API is built once through the registry and reused for every request.
		mAdmin = createApi(dbRegistry, PublicDatabaseAdministration.class, connection);
	}

	@Override
	public <T extends DatabaseApi> T getApi(Class<T> type) throws SQLException {
		if (PublicDatabaseAdministration.class.equals(type)) {
			// Only this type is served from the field; any other type goes to the superclass.
			return assertAvailable(type, mAdmin);
		} else {
			return super.getApi(type);
		}
	}

	@Override
	public final void prepare() throws SQLException {
		// The superclass is prepared before the administration API.
		super.prepare();
		prepare(mAdmin);
	}
}
