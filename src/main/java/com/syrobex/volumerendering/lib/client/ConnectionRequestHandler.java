/*
 * Drives the client side of a direct connection setup on a Netty 3 channel, then hands the channel
 * over to message dispatching. Once the channel connects, init inserts the message encoder and
 * decoder ahead of this handler and writes the encryption type message. Only after that write
 * succeeds does it either add an SSL handler and send the connect request once the handshake
 * finishes, or send the connect request straight away. The first decoded reply must be on the
 * connection management stream: its connection id goes to the ConnectionListener, and this handler
 * then replaces itself in the pipeline with a MessageDispatcher. Exceptions and disconnections
 * reach the same listener both before and after that swap.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.volumerendering.lib.logging.Logger;
import com.syrobex.volumerendering.lib.logging.NetworkMessage;
import com.syrobex.volumerendering.service.protocol.ConnectReply;
import com.syrobex.volumerendering.service.protocol.ConnectionManagementException;
import com.syrobex.volumerendering.service.protocol.ConnectionSetupMessageFactory;
import com.syrobex.volumerendering.service.protocol.MessageDecoder;
import com.syrobex.volumerendering.service.protocol.MessageDispatcher;
import com.syrobex.volumerendering.service.protocol.MessageDispatcher.ExceptionListener;
import com.syrobex.volumerendering.service.protocol.MessageEncoder;
import com.syrobex.volumerendering.service.protocol.StreamType;
import com.syrobex.volumerendering.service.protocol.VolumeRenderingMessage;
import com.syrobex.volumerendering.service.protocol.VolumeRenderingSslContextFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.ssl.SslHandler;

/*
 * Handles connection request attempts directly to the VRS, as opposed to
 * through an HTTP proxy.
 */
public class ConnectionRequestHandler extends SimpleChannelUpstreamHandler {
    /**
     * Name this handler must be registered under in the pipeline: setupFramer inserts handlers
     * before it and messageReceived replaces it by this key, so both fail if the handler was added
     * under another name.
     */
    public static final String PIPELINE_KEY = "connectionRequestHandler";
    private final ProxyConnectionParameters mConnectionParameters;
    private final ConnectionListener mConnectionListener;

    public ConnectionRequestHandler(ProxyConnectionParameters connectionParameters, ConnectionListener connectionListener) {
        mConnectionParameters = connectionParameters;
        mConnectionListener = connectionListener;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Setup starts only once the TCP connection is up, because it writes to the channel
        // straight away.
        init(ctx.getChannel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        // Logs with the session id and destination so a failure can be tied to one connection
        // attempt, then forwards the cause. This also receives the ConnectionManagementException
        // thrown by messageReceived.
        Logger.getGlobalLogger().log(
                "e33d464b-70b5-416a-91ef-163c9aeb1c1d", NetworkMessage.CLIENT_CONNECTION_REQUEST_EXCEPTION, e.getCause(),
                mConnectionParameters.getSessionId(), mConnectionParameters.getDestinationHost(),
                Integer.toString(mConnectionParameters.getDestinationPort()));
        mConnectionListener.exception(e.getCause());
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        mConnectionListener.disconnected();
    }

    /**
     * The framer is added before the first write, so any reply is already decoded into a
     * VolumeRenderingMessage by the time messageReceived casts it.
     */
    public void init(final Channel channel) {
        final boolean useSsl = mConnectionParameters.useSsl();
        setupFramer(channel.getPipeline());
        initConnection(channel, useSsl);
    }

    private void initConnection(final Channel channel, final boolean useSsl) {
        // Send the encryption type first and then switch over if we are doing SSL.
        ChannelFuture encryptionTypeFuture = sendEncryptionTypeMessage(channel, useSsl);
        // This listener runs when the write completes, so the SSL handler is added only after the
        // encryption type message has been written without any SSL layer on the channel.
        encryptionTypeFuture.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (!future.isSuccess()) {
                    throw new IOException("Error while sending the EncryptionTypeMessage", future.getCause());
                }
                if (useSsl) {
                    initWithSsl(channel);
                }
                else {
                    try {
                        initNormal(channel);
                    }
                    catch (UnsupportedEncodingException ex) {
                        throw new IOException("Error while sending a ConnectRequest.", ex);
                    }
                }
                // Runs right after the connect request write is issued or, with SSL, after the
                // handshake has only been started, so it marks the attempt rather than its
                // success.
                Logger.getGlobalLogger().log(
                        "c4b3bf3c-6a8b-43e7-b05d-714687539063", NetworkMessage.ATTEMPT_TCP_CONNECTION,
                        mConnectionParameters.getSessionId(), mConnectionParameters.getDestinationHost());
            }
        });
    }

    private ChannelFuture sendEncryptionTypeMessage(Channel channel, boolean useSsl) {
        return channel.write(ConnectionSetupMessageFactory.getEncryptionTypeMessage(useSsl));
    }

    private VolumeRenderingMessage getConnectRequest(String localAddress) throws UnsupportedEncodingException {
        return ConnectionSetupMessageFactory.getConnectRequest(
                mConnectionParameters.getClientId(),
                mConnectionParameters.getSessionId(),
                mConnectionParameters.getUsername(), localAddress);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent messageEvent) throws Exception {
        // The cast relies on the MessageDecoder added by setupFramer sitting ahead of this
        // handler.
        VolumeRenderingMessage message = (VolumeRenderingMessage) messageEvent.getMessage();
        StreamType streamType = message.getStreamType();
        ChannelBuffer payload = message.getPayload();
        // Only a connection management reply is accepted here; any other stream type arriving
        // before the handoff is treated as a protocol error.
        if (streamType == StreamType.CONNECTION_MANAGEMENT_STREAM) {
            ConnectReply connectReply = ConnectionSetupMessageFactory.readConnectReply(payload);
            Logger.getGlobalLogger().log(
                    "8c2bfa68-c822-4581-ade1-4d13d561bb35", NetworkMessage.NEW_TCP_CONNECTION,
                    connectReply.getConnectionId().toString());
            // The listener gets the channel and connection id before the swap, so it has them
            // before any message reaches the new dispatcher.
            mConnectionListener.connectionEstablished(ctx.getChannel(), connectReply.getConnectionId());

            // After the replace this handler is out of the pipeline, so only the first connection
            // management reply is handled here. Later messages go to the MessageDispatcher, which
            // takes its consumers and an exception adapter from the same listener.
            ctx.getPipeline().replace(PIPELINE_KEY, "volumeRenderingMessageDispatcher",
                    new MessageDispatcher(mConnectionListener.getMessageConsumerProvider(),
                            getExceptionListener(mConnectionListener)));
        }
        else {
            throw new ConnectionManagementException("Unexpected message type: " + streamType);
        }
    }

    /**
     * Plain path: the connect request, carrying the address from getLocalAddress, is written as
     * soon as the encryption type message has gone out.
     */
    private void initNormal(final Channel channel) throws UnsupportedEncodingException {
        channel.write(getConnectRequest(getLocalAddress(channel)));
    }

    /**
     * Each addBefore puts its handler directly in front of this one, giving the order encoder,
     * decoder, this handler, so inbound bytes are decoded before messageReceived runs.
     */
    private void setupFramer(ChannelPipeline pipeline) {
        pipeline.addBefore(ConnectionRequestHandler.PIPELINE_KEY, "volumeRenderingMessageEncoder", new MessageEncoder());
        pipeline.addBefore(ConnectionRequestHandler.PIPELINE_KEY, "volumeRenderingMessageDecoder", new MessageDecoder());
    }

    /**
     * The engine runs in client mode. The SslHandler is put first in the pipeline, so it decrypts
     * raw bytes before the decoder sees them and encrypts what the encoder produces.
     */
    private void initWithSsl(final Channel channel) {
        SSLEngine engine = VolumeRenderingSslContextFactory.createClientEngine();
        engine.setUseClientMode(true);
        final SslHandler handler = new SslHandler(engine);
        channel.getPipeline().addFirst("ssl", handler);
        // The connect request is written only after the handshake succeeds. On failure the cause
        // is printed and the channel closed, which reaches the listener through
        // channelDisconnected.
        handler.handshake().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    channel.write(getConnectRequest(getLocalAddress(channel)));
                }
                else {
                    DebugManager.getDefault().printException("Failed SSL handshake", future.getCause());
                    channel.close();
                }
            }
        });
    }

    /**
     * Returns the address text the connect request reports. A loopback local address is swapped
     * for the address of the local host name, so a client bound to loopback reports the host's
     * resolved address instead; if that lookup fails, the loopback text is used. Socket addresses
     * that are not IP addresses fall back to their toString form.
     */
    private static String getLocalAddress(Channel channel) {
        String result;
        SocketAddress socketAddress = channel.getLocalAddress();
        if (socketAddress instanceof InetSocketAddress) {
            InetAddress inetAddress = ((InetSocketAddress) socketAddress).getAddress();
            if (inetAddress.isLoopbackAddress()) {
                try {
                    inetAddress = InetAddress.getLocalHost();
                }
                catch (UnknownHostException ignored) {
                    // If it fails we will go back with the loopback address host address string
                    // instead, which is what we were going to do anyway.
                }
            }
            result = inetAddress.getHostAddress();
        }
        else {
            result = socketAddress.toString();
        }

        return result;
    }

    /**
     * Adapts the dispatcher's ExceptionListener callbacks onto the ConnectionListener, so
     * disconnections and errors after the handoff reach the same listener as those before it.
     */
    private static ExceptionListener getExceptionListener(final ConnectionListener client) {
        return new ExceptionListener() {
            @Override
            public void disconnected() {
                client.disconnected();
            }

            @Override
            public void exception(Throwable e) {
                client.exception(e);
            }
        };
    }

}
