/*
 * Postgres-backed MessageBusDatabase. The constructor creates the four facet implementations from
 * the DatabaseFactoryRegistry, all on the single injected connection. getApi returns a facet by
 * exact interface match, and prepare prepares the base adapter before each facet.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.db.lib.AnnotatedConnection;
import com.syrobex.core.db.lib.DatabaseApi;
import com.syrobex.core.db.lib.DatabaseFactoryRegistry;
import com.syrobex.core.db.lib.JdbcHelperFactory;
import com.syrobex.core.db.lib.PostgresDatabaseAdapter;

import java.sql.SQLException;

public class MessageBusDatabaseImpl extends PostgresDatabaseAdapter implements MessageBusDatabase {
	private final MessageBusApi mMessageApi;
	private final MessageBusNotificationApi mNotificationApi;
	private final MessageBusAdministration mAdmin;
	private final MessageBusBlackboardApi mBlackboardApi;
	

	@Inject
	MessageBusDatabaseImpl(@Assisted final AnnotatedConnection connection, JdbcHelperFactory helperFactory, final EventRecorderFactory factory,
							DatabaseFactoryRegistry dbRegistry) {
		super(connection, helperFactory, factory);
		// All four facets share this one AnnotatedConnection, so they act on the same session; a
		// LISTEN issued by the notification facet applies to that whole connection.
		mMessageApi = createApi(dbRegistry, MessageBusApi.class, connection);
		mNotificationApi = createApi(dbRegistry, MessageBusNotificationApi.class, connection);
		mAdmin = createApi(dbRegistry, MessageBusAdministration.class, connection);
		mBlackboardApi = createApi(dbRegistry, MessageBusBlackboardApi.class, connection);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends DatabaseApi> T getApi(Class<T> type) throws SQLException {
		// Matching uses equals on the Class, so only these exact interfaces are served here; any
		// other type, including a subinterface, falls through to super.getApi.
		if (MessageBusApi.class.equals(type)) {
			return assertAvailable(type, (T) mMessageApi);
		}
		if (MessageBusNotificationApi.class.equals(type)) {
			return assertAvailable(type, (T) mNotificationApi);
		}
		if (MessageBusAdministration.class.equals(type)) {
			return assertAvailable(type, (T) mAdmin);
		}
		if(MessageBusBlackboardApi.class.equals(type)){
			return assertAvailable(type, (T) mBlackboardApi);			
		}
		return super.getApi(type);
	}

	@Override
	public final void prepare() throws SQLException { //NOSONAR will not be overridden by any subclass
		// The base adapter is prepared first, then each facet in a fixed order; every facet must
		// be prepared before it is used.
		super.prepare();
		prepare(mMessageApi);
		prepare(mNotificationApi);
		prepare(mAdmin);
		prepare(mBlackboardApi);
	}
}
