/*
 * Reads the first bytes of a new connection to learn whether the client wants SSL, then rebuilds
 * the pipeline for the connect handshake. Bytes pile up until the fixed-length encryption-type
 * message is complete, and a wrong first byte drops the connection. After reading the message it
 * may add an SSL handler, then appends the message decoder, encoder and ConnectionRequestHandler,
 * and removes itself. Bytes that followed the message are returned so the new handlers receive
 * them.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.NetworkMessage;
import com.syrobex.volumerendering.service.protocol.ConnectionSetupMessageFactory;
import com.syrobex.volumerendering.service.protocol.MessageDecoder;
import com.syrobex.volumerendering.service.protocol.MessageEncoder;
import com.syrobex.volumerendering.service.protocol.ProtocolUtils;
import com.syrobex.volumerendering.service.protocol.VolumeRenderingMessage;
import com.syrobex.volumerendering.service.protocol.VolumeRenderingSslContextFactory;

import java.util.UUID;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.ssl.SslHandler;

public class ConnectionTypeDetectionHandler extends FrameDecoder {

	/**
	 * Key this detector is expected to be registered under; setupForConnectRequest removes it by
	 * this key.
	 */
	public static final String PIPELINE_KEY = "serverSslDetectionHandler";
	private final UUID mConnectionId;
	private final StreamSessionFactory mObjectFactory;

	public ConnectionTypeDetectionHandler(UUID connectionId, StreamSessionFactory objectFactory) {
		mConnectionId = connectionId;
		mObjectFactory = objectFactory;
	}

	@Override
	public Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
		int readableBytes = buffer.readableBytes();

		// Not enough bytes to start analyzing
		if (readableBytes < 1) {
			return null;
		}

		// The first byte has to be the prefix for the message
		if (!ConnectionSetupMessageFactory.validateEncryptionTypeMessagePrefix(buffer)) {
			buffer.skipBytes(readableBytes);
			channel.close();
			return ChannelBuffers.EMPTY_BUFFER;
		}

		// We need the whole message before we can continue
		if (readableBytes < ConnectionSetupMessageFactory.getEncryptionTypeMessageLength()) {
			return null;
		}

		// Reads the complete encryption-type message, whose payload decides between SSL and plain.
		VolumeRenderingMessage msg = ProtocolUtils.readVolumeRenderingMessage(buffer);
		boolean supportSsl = ConnectionSetupMessageFactory.isSslEncryptionTypeMessage(msg.getPayload());
		String sslSupport = supportSsl ? "SSL" : "no";

		Logger.getGlobalLogger().log("6e9b76c9-a2a1-470b-b4e6-8d0625b9e9c0", NetworkMessage.ENCRYPTION_STATE,
				mConnectionId.toString(), sslSupport);

		// The pipeline is changed before returning, so whatever this call returns is already
		// handled by the new handlers.
		setupChannelPipeline(ctx.getPipeline(), supportSsl);

		// Any remaining bytes?
		if (buffer.readableBytes() > 0) {
			return buffer.readBytes(buffer.readableBytes());
		}
		return ChannelBuffers.EMPTY_BUFFER;
	}

	/**
	 * The SSL handler, when used, is added first, so it sits ahead of the message decoder and
	 * encoder and every protocol message passes through it.
	 */
	private void setupChannelPipeline(ChannelPipeline pipeline, boolean useSsl) {

		// Add the ssl support to the handler if needed
		if (useSsl) {
			enableSsl(pipeline);
		}

		// Add the reply handler for the connect message and message handlers
		setupForConnectRequest(pipeline);
	}

	private void enableSsl(ChannelPipeline pipeline) {
		SSLEngine engine = VolumeRenderingSslContextFactory.createServerEngine();
		// Server mode: the engine waits for the client to start the handshake.
		engine.setUseClientMode(false);
		pipeline.addLast("ssl", new SslHandler(engine));
	}

	private void setupForConnectRequest(ChannelPipeline pipeline) {
		// connection request handler
		pipeline.addLast("volumeRenderingMessageDecoder", new MessageDecoder());
		pipeline.addLast("volumeRenderingMessageEncoder", new MessageEncoder());
		pipeline.addLast(ConnectionRequestHandler.PIPELINE_KEY, new ConnectionRequestHandler(mConnectionId,
				mObjectFactory));

		// Removed last, after the new handlers were added behind it, so later bytes skip
		// detection.
		pipeline.remove(ConnectionTypeDetectionHandler.PIPELINE_KEY);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		// Any decode or pipeline failure during detection prints the cause and closes the
		// connection.
		DebugManager.getDefault().printException("Exception in ServerSslDetectionHandler, closing the connection.",
				e.getCause());
		ctx.getChannel().close();
	}
}
