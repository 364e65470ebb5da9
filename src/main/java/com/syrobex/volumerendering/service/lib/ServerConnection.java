/*
 * Represents one accepted connection. It owns the channel, its own logger, and a map from stream
 * type to the stream sessions the factory creates for it. A static concurrent registry maps
 * connection IDs to live connections, so any code can find a connection or its logger by ID.
 * establishedConnection builds and starts the sessions. close destroys them, closes the channel,
 * logs and unregisters. exception logs and then closes.
 */
package com.syrobex.volumerendering.service.lib;

import com.google.common.collect.Maps;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.NetworkMessage;
import com.syrobex.volumerendering.service.protocol.MessageConsumer;
import com.syrobex.volumerendering.service.protocol.MessageDispatcher;
import com.syrobex.volumerendering.service.protocol.StreamSession;
import com.syrobex.volumerendering.service.protocol.StreamType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jboss.netty.channel.Channel;

public class ServerConnection {
	/**
	 * Registry of live connections by ID, shared by all instances. Entries are added in the
	 * constructor and removed in close.
	 */
	private static Map mServerConnections = Maps.newConcurrentMap();

	private final UUID mConnectionId;
	/**
	 * One session per stream type: a later session with the same type replaces the earlier one in
	 * the map.
	 */
	private final Map mStreamSessions = Maps.newConcurrentMap();

	private final Channel mChannel;
	private final StreamSessionFactory mObjectFactory;
	private final Logger mLogger;

	public ServerConnection(UUID connectionId, String username, Channel channel, StreamSessionFactory objectFactory) {
		mConnectionId = connectionId;
		mChannel = channel;

		mObjectFactory = objectFactory;
		mLogger = new Logger(objectFactory.createEventRecorder(mConnectionId.toString(), username));

		// Registered at construction and removed again when the connection closes.
		mServerConnections.put(mConnectionId, this);
	}

	public StreamSession getStreamSession(final StreamType streamType) {
		return (StreamSession)mStreamSessions.get(streamType);
	}

	public UUID getConnectionId() {
		return mConnectionId;
	}

	public Logger getLogger() {
		return mLogger;
	}

	/**
	 * getSession returns null for an ID that was never registered or is already closed.
	 */
	public static Logger getLogger(final UUID connectionId) {
		return getSession(connectionId).getLogger();
	}

	public static ServerConnection getSession(UUID connectionId) {
		return (ServerConnection)mServerConnections.get(connectionId);
	}

	public MessageDispatcher.ConsumerProvider getMessageConsummers() {
		return new MessageDispatcher.ConsumerProvider() {
			// Looks the session up on each call, so sessions added by establishedConnection after
			// the dispatcher is built are still found. Returns null for a stream type with no
			// session.
			public MessageConsumer getMessageConsumer(StreamType streamType) {
				StreamSession streamSession = (StreamSession)mStreamSessions.get(streamType);
				if (streamSession == null) {
					return null;
				}
				return streamSession.getMessageConsumer();
			}
		};
	}

	/**
	 * Each session goes into the map before its init runs, so the consumer provider can already
	 * see it during init.
	 */
	public void establishedConnection() {
		final List streamSessions = mObjectFactory.createSessions(mChannel, mConnectionId);

		for (final Iterator iter = streamSessions.iterator(); iter.hasNext();) {
			final StreamSession streamSession = (StreamSession)iter.next();
			mStreamSessions.put(streamSession.getStreamType(), streamSession);
			streamSession.init();
		}
	}

	/**
	 * Sessions are destroyed before the channel is closed. The close is then logged and the
	 * connection removed from the registry.
	 */
	public void close() {
		for (Iterator iter = mStreamSessions.values().iterator(); iter.hasNext();) {
			((StreamSession)iter.next()).destroy();
		}

		mChannel.close();

		mLogger.log("7a152f4f-4e58-4b34-949a-cb8783ea4907", NetworkMessage.TCP_CONNECTION_CLOSED,
				mConnectionId.toString());

		mServerConnections.remove(mConnectionId);
	}

	public void exception(Throwable cause) {
		mLogger.log("6c9ff1ad-0bda-44d3-a464-d4312c44ae77", NetworkMessage.SERVER_CONNECTION_EXCEPTION, cause,
				mConnectionId.toString());

		// We cannot continue, so the connection is dropped immediately.
		close();
	}

	/**
	 * The registry is a concurrent map, so close removing entries during this loop does not break
	 * the iteration.
	 */
	public static void closeAll() {
		for (Iterator it = mServerConnections.values().iterator(); it.hasNext();) {
			((ServerConnection)it.next()).close();
		}
	}
}
