/*
 * Wraps Postgres LISTEN/NOTIFY on one connection. Channels are subscribed and unsubscribed with
 * plain SQL statements. waitForData blocks on the driver's input stream until the server sends
 * something, and consumeReceivedNotifications turns the driver's pending notifications into a
 * multimap keyed by channel. prepare must run before waitForData or stopListeningOnAllChannels,
 * because it sets the stream and the prepared statement those two methods use.
 */
package com.syrobex.core.db.messaging.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.core.db.lib.AnnotatedConnection;
import com.syrobex.core.db.lib.JdbcHelperFactory;
import com.syrobex.core.db.lib.PostgresDatabaseApiAdapter;
import com.syrobex.core.db.lib.PostgresHelper;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.postgresql.PGConnection;
import org.postgresql.PGNotification;
import org.postgresql.core.VisibleBufferedInputStream;

public class MessageBusNotificationApiImpl extends PostgresDatabaseApiAdapter implements MessageBusDatabase.MessageBusNotificationApi {
	private static final String LISTEN_CHANNEL_PREFIX = "listen ";
	private static final String UNLISTEN_CHANNEL_PREFIX = "unlisten ";
	/**
	 * "unlisten *" drops every subscription on this connection; it is prepared once in prepare
	 * because its text never changes.
	 */
	private static final String UNLISTEN_ALL_CHANNELS = UNLISTEN_CHANNEL_PREFIX + '*';
	private static final int SINGLE_BYTE = 1;

	private final PostgresHelper mPostgresHelper;
	
	/**
	 * Both fields stay null until prepare runs.
	 */
	private VisibleBufferedInputStream mPgInputStream;
	private PreparedStatement mUnlistenAllChannels;
	
	/**
	 * Immutable notification value. The name must be non-empty and the parameter non-null; a
	 * missing driver parameter is converted to "" before it gets here.
	 */
	private static final class MessageBusNotificationImpl implements MessageBusDatabase.MessageBusNotification {
		private final String mName;
		private final String mParameter;
		
		private MessageBusNotificationImpl(String name, String parameter) {
			// emptyToNull turns "" into null, so a single checkNotNull rejects both a null and an
			// empty name with NullPointerException.
			mName = Preconditions.checkNotNull(Strings.emptyToNull(name));
			mParameter = Preconditions.checkNotNull(parameter);
		}
		
		@Override
		public String getNotificationName() {
			return mName;
		}

		@Override
		public String getNotificationParameter() {
			return mParameter;
		}
		
	}

	@AssistedInject
	MessageBusNotificationApiImpl(@Assisted AnnotatedConnection connection, JdbcHelperFactory factory, PostgresHelper pgHelper) {
		super(connection, factory);
		mPostgresHelper = Preconditions.checkNotNull(pgHelper);
		mPostgresHelper.assertPostgresConnection(connection.getConnection());
	}
	
	@Override
	public void prepare() throws SQLException {
		super.prepare();
		mPgInputStream = mPostgresHelper.getPostgresInputStream(getConnection());
		mUnlistenAllChannels = getConnection().prepareStatement(UNLISTEN_ALL_CHANNELS);
	}

	@Override
	public void waitForData() throws SQLException {
		// Block until we have data.
		try {
			// Asks the buffered stream to hold at least one byte, which blocks until the server
			// sends data. It reads no notifications itself, so callers follow it with
			// consumeReceivedNotifications.
			mPgInputStream.ensureBytes(SINGLE_BYTE);
		} catch (IOException e) {
			throw new SQLException("Unable to verify that postgres input stream contains data", e);
		}
	}

	@Override
	public ListMultimap<String, MessageBusDatabase.MessageBusNotification> consumeReceivedNotifications() throws SQLException {
		// The driver returns the notifications received since its previous call, or null when
		// there are none; null is mapped to an empty multimap.
		PGNotification[] pgNotifications = ((PGConnection) getConnection()).getNotifications();
		
		if (pgNotifications == null) {
			return ArrayListMultimap.create();
		}
		
		ListMultimap<String, MessageBusDatabase.MessageBusNotification> notifications = ArrayListMultimap.create();
		for (PGNotification pgNotification : pgNotifications) {
			String notificationName = pgNotification.getName();
			// A null parameter becomes "" to satisfy the non-null check. The multimap keeps
			// duplicates and, for each channel, their order in the driver's array.
			notifications.put(notificationName, new MessageBusNotificationImpl(notificationName, Strings.nullToEmpty(pgNotification.getParameter())));
		}
		
		return notifications;
	}

	@Override
	public void startListeningOnChannel(String notificationName) throws SQLException {
		// The channel name is appended to the statement text unquoted, so Postgres folds it to
		// lower case; the lower-case channel constants in MessageBusDatabase match as written.
		getJdbcHelper().execute(LISTEN_CHANNEL_PREFIX + notificationName);
	}

	@Override
	public void stopListeningOnChannel(String notificationName) throws SQLException {
		getJdbcHelper().execute(UNLISTEN_CHANNEL_PREFIX + notificationName);
	}

	@Override
	public void stopListeningOnAllChannels() throws SQLException {
		// Uses the statement built in prepare, so calling this before prepare fails with
		// NullPointerException.
		mUnlistenAllChannels.executeUpdate();
	}

}
