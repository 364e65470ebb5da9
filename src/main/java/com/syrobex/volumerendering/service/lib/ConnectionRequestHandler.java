/*
 * Handles the first message on a new connection, which must be a connect request on the
 * connection-management stream. It logs the start of negotiation, builds and writes the reply,
 * then creates a ServerConnection. It then swaps itself in the pipeline for a MessageDispatcher
 * fed by that connection's stream sessions, and starts those sessions. From then on messages reach
 * the dispatcher, whose exception listener passes disconnects and errors to the ServerConnection.
 * Any exception reaching this handler closes the channel.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.NetworkMessage;
import com.syrobex.volumerendering.service.protocol.ConnectRequest;
import com.syrobex.volumerendering.service.protocol.ConnectionManagementException;
import com.syrobex.volumerendering.service.protocol.ConnectionSetupMessageFactory;
import com.syrobex.volumerendering.service.protocol.MessageDispatcher;
import com.syrobex.volumerendering.service.protocol.StreamType;
import com.syrobex.volumerendering.service.protocol.VolumeRenderingMessage;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class ConnectionRequestHandler extends SimpleChannelUpstreamHandler {

	/**
	 * Pipeline name of this handler. ConnectionTypeDetectionHandler adds it under this key, and
	 * switchToNormalMessageDispatching replaces it by the same key.
	 */
	public static final String PIPELINE_KEY = "connectionRequest";
	private final UUID mConnectionId;
	private final StreamSessionFactory mObjectFactory;

	public ConnectionRequestHandler(UUID connectionId, StreamSessionFactory objectFactory) {
		mConnectionId = connectionId;
		mObjectFactory = objectFactory;
		// Logging in the constructor means each handler instance records one new-connection event.
		Logger.getGlobalLogger().log("8c2bfa68-c822-4581-ade1-4d13d561bb35", NetworkMessage.NEW_TCP_CONNECTION,
				mConnectionId.toString());
	}

	/**
	 * In effect handles only the first message: once switchToNormalMessageDispatching replaces
	 * this handler, later messages go to the dispatcher.
	 */
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

		Logger globalLogger = Logger.getGlobalLogger();

		// The first message has to be the ConnectMessage with parameters
		// message received will throw an exception if the message is not the proper type
		final ConnectRequest connectRequest = getConnectionRequest(e);

		final String username = connectRequest.getUserName();

		String[] logParams = { mConnectionId.toString(), username, connectRequest.getClientAddress(),
				connectRequest.getSessionId(), connectRequest.getClientId() };

		globalLogger.log("1075dc46-2a73-49a8-a47d-51f95547311f", NetworkMessage.META_PROTOCOL_START_NEGOTIATION,
				logParams);

		// Handle the incoming request and create the reply message
		VolumeRenderingMessage replyMessage = ConnectionSetupMessageFactory.handleConnectRequest(
				connectRequest,
				mConnectionId);

		// If the connection is ok, establish a corresponding ServerSession
		sendConnectReply(ctx.getChannel(), replyMessage);
		ServerConnection serverConnection = initVolumeRenderingServerSession(username,
				ctx.getChannel(),
				ctx.getPipeline());

		globalLogger.log("faac01e9-f722-4780-a248-beb2f12f8638", NetworkMessage.META_PROTOCOL_ESTABLISHED, logParams);

		Logger sessionLogger = serverConnection.getLogger();
		// The recorders are compared by reference, so the established event is written twice only
		// when the session logger uses a separate recorder object.
		if (globalLogger.getEventRecorder() != sessionLogger.getEventRecorder()) {
			// also log to the session's own recorder when it differs from the global one
			sessionLogger.log("2dea35c3-18e9-47de-8f2b-964fdd7ab0ad", NetworkMessage.META_PROTOCOL_ESTABLISHED,
					logParams);
		}
	}

	/**
	 * The dispatcher is installed before establishedConnection creates and starts the stream
	 * sessions. Its consumer provider looks sessions up on each message, so sessions added
	 * afterwards are still found.
	 */
	private ServerConnection initVolumeRenderingServerSession(String username, Channel ch, ChannelPipeline pipeline) {
		ServerConnection serverConnection = new ServerConnection(mConnectionId, username, ch, mObjectFactory);
		// Replace the connection request handler
		switchToNormalMessageDispatching(pipeline, serverConnection);
		serverConnection.establishedConnection();
		return serverConnection;
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		// Any failure during the handshake, including a rejected first message from
		// getConnectionRequest, ends the connection.
		ctx.getChannel().close();
	}

	/**
	 * Replacing by key puts the dispatcher in this handler's place, after the decoder and encoder
	 * and after the SSL handler when one was added.
	 */
	private void switchToNormalMessageDispatching(ChannelPipeline pipeline, ServerConnection serverConnection) {
		pipeline
				.replace(PIPELINE_KEY, "volumeRenderingMessageDispatcher", new MessageDispatcher(serverConnection
						.getMessageConsummers(),
						getExceptionListener(serverConnection)));
	}

	/**
	 * A disconnect closes the session. An exception is passed to the session, which logs it and
	 * then closes as well.
	 */
	private static MessageDispatcher.ExceptionListener getExceptionListener(final ServerConnection session) {
		return new MessageDispatcher.ExceptionListener() {
			public void disconnected() {
				session.close();
			}

			@Override
			public void exception(Throwable cause) {
				session.exception(cause);
			}
		};
	}

	private void sendConnectReply(Channel ch, VolumeRenderingMessage replyMessage) throws UnsupportedEncodingException {
		ch.write(replyMessage);
	}

	/**
	 * Any first message not on the connection-management stream raises
	 * ConnectionManagementException. Netty hands that to exceptionCaught, which closes the
	 * channel. Otherwise the payload is parsed as a connect request.
	 */
	private ConnectRequest getConnectionRequest(MessageEvent e)
			throws ConnectionManagementException, UnsupportedEncodingException {
		VolumeRenderingMessage msg = (VolumeRenderingMessage)e.getMessage();
		if (msg.getStreamType() != StreamType.CONNECTION_MANAGEMENT_STREAM) {
			throw new ConnectionManagementException("Unexpected message :" + msg.getStreamType());
		}
		return ConnectionSetupMessageFactory.readConnectRequest(msg.getPayload());
	}
}
