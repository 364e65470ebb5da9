/*
 * Abstract base for Netty upstream handlers that open a connection through a proxy. When the
 * channel connects, init either sends the subclass's connect request at once or first inserts a
 * client TLS handler and sends the request only after the handshake succeeds. Every received
 * message goes to the subclass's handleMessage. Handshake failures and pipeline exceptions are
 * logged and passed to the shared ConnectionListener. Subclasses supply useSsl, sendConnectRequest
 * and handleMessage, and must sit in the pipeline under the key given to the constructor, because
 * the SSL handler is placed relative to that name.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.logging.DebugManager;

import com.syrobex.lib.waveletclient.ProxyConnectionParameters;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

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

public abstract class ProxyConnectionHandler extends SimpleChannelUpstreamHandler {

    private final ProxyConnectionParameters mConnectionParameters;
    /**
     * Name this handler is registered under in the pipeline; addBefore in the SSL setup throws if
     * no handler has this name.
     */
    private final String mPipelineKey;
    private final ConnectionListener mConnectionListener;

    public ProxyConnectionHandler(ProxyConnectionParameters inputParams, ConnectionListener connectionListener,
            String pipelineKey) {
        mConnectionParameters = inputParams;
        mConnectionListener = connectionListener;
        mPipelineKey = pipelineKey;
    }

    public abstract boolean useSsl();

    public abstract void sendConnectRequest(Channel channel) throws IOException;

    public abstract void handleMessage(Object message, Channel channel) throws IOException;

    public ProxyConnectionParameters getProxyConnectionParameters() {
        return mConnectionParameters;
    }

    public ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    /**
     * With SSL, the connect request is deferred until the handshake finishes; otherwise it is sent
     * at once.
     */
    public void init(Channel channel) throws KeyManagementException, NoSuchAlgorithmException, IOException {
        if (useSsl()) {
            sendConnectRequestAfterSslHandshake(channel.getPipeline());
        }
        else {
            sendConnectRequest(channel);
        }
    }

    private void sendConnectRequestAfterSslHandshake(ChannelPipeline pipeline) throws KeyManagementException,
            NoSuchAlgorithmException {
        // Assumes the channel's remote address is an InetSocketAddress; getHostString avoids a
        // reverse lookup and yields the host used for the engine and certificate check.
        InetSocketAddress peer = (InetSocketAddress) pipeline.getChannel().getRemoteAddress();
        SSLEngine engine = constructClientSslEngine(peer.getHostString(), peer.getPort());
        final SslHandler handler = new SslHandler(engine);
        // The SSL handler goes directly before this handler's key, so only traffic from this
        // handler onward is encrypted.
        pipeline.addBefore(mPipelineKey, "ssl", handler);
        // Runs when the handshake future completes; on success the subclass sends its request on
        // the same channel.
        handler.handshake().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    sendConnectRequest(future.getChannel());
                }
                else {
                    DebugManager.getDefault().printException("Failed SSL handshake", future.getCause());
                    // The failure is not rethrown, so the listener is the only place it is
                    // reported.
                    mConnectionListener.exception(future.getCause());
                }
            }
        });
    }

    private SSLEngine constructClientSslEngine(String host, int port) throws NoSuchAlgorithmException,
            KeyManagementException {
        SSLContext clientContext = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, trust managers and random source.
        clientContext.init(null, null, null);
        SSLEngine engine = clientContext.createSSLEngine(host, port);
        engine.setEnabledCipherSuites(engine.getEnabledCipherSuites());
        engine.setUseClientMode(true);
        SSLParameters sslParameters = engine.getSSLParameters();
        // With HTTPS endpoint identification, the handshake also checks that the server
        // certificate matches the host passed to createSSLEngine.
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        engine.setSSLParameters(sslParameters);
        return engine;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Handlers swapped in after connect, such as the wavelet handler, miss this event and get
        // init called directly instead.
        init(ctx.getChannel());
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // The message is passed on unchecked; each subclass casts it to the type its decoder
        // produces.
        handleMessage(e.getMessage(), ctx.getChannel());
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        DebugManager.getDefault().printException("Exception during ConnectionRequest", e.getCause());
        // Only reports the error; the channel is not closed here.
        mConnectionListener.exception(e.getCause());
    }
}
