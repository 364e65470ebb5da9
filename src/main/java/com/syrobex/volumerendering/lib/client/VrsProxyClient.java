/*
 * Base for clients that open a Netty channel to a destination, possibly through a proxy, and give
 * the pipeline factory the proxy settings it asks for. Subclasses implement connect.
 * connectToAddress waits up to the configured timeout, turns any failure into an IOException,
 * stores the channel and tells the listener the destination was reached. One channel is held at a
 * time: checkExistingChannel rejects a second setup, and close releases the channel so another can
 * be opened.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.lib.waveletclient.ProxyType;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

public abstract class VrsProxyClient implements VolumeRenderingClientPipelineFactory.ProxyInfoProvider {

    public final ProxyConnectionParameters mConnectionParameters;

    private final ProxyConnectionListener mConnectionListener;

    private Channel mChannel;

    public VrsProxyClient(ProxyConnectionParameters connectionParameters, ProxyConnectionListener connectionListener) {
        mConnectionParameters = connectionParameters;
        mConnectionListener = connectionListener;
    }

    public abstract void connect(ClientBootstrap clientBootstrap) throws IOException;

    public ProxyConnectionParameters getProxyConnectionParameters() {
        return mConnectionParameters;
    }

    public boolean useProxy() {
        return mConnectionParameters.useProxy();
    }

    public ProxyType getProxyType() {
        return mConnectionParameters.getProxyType();
    }

    public void connectToAddress(ClientBootstrap clientBootstrap, InetSocketAddress inetSocketAddress) throws IOException {
        ChannelFuture f = clientBootstrap.connect(inetSocketAddress);
        // awaitUninterruptibly returns false on timeout; the future is then marked failed so the
        // isSuccess check below raises an IOException.
        if (!f.awaitUninterruptibly(mConnectionParameters.getTimeout())) {
            f.setFailure(new IOException("Connect timeout for address: " + inetSocketAddress));
        }
        if (!f.isSuccess()) {
            throwIOException(f);
        }
        // The channel is stored only after a successful connect, so a failed attempt leaves it
        // null.
        mChannel = f.getChannel();

        notifyConnectionListener();
    }

    private void throwIOException(ChannelFuture channelFuture) throws IOException {
        // An IOException cause is rethrown as is; any other cause is wrapped in one.
        Throwable cause = channelFuture.getCause();
        if (cause instanceof IOException) {
            throw (IOException)cause;
        } else {
            throw new IOException(cause);
        }
    }

    private void notifyConnectionListener() {
        if (mConnectionListener != null) {
            mConnectionListener.destinationReached(mConnectionParameters);
        }
    }

    public void checkExistingChannel() {
        if (mChannel != null) {
            throw new UnsupportedOperationException("The connection is already initialized.");
        }
    }

    public InetSocketAddress getDirectAddress() {
        return new InetSocketAddress(mConnectionParameters.getDestinationHost(), mConnectionParameters.getDestinationPort());
    }

    public void close() {
        if (mChannel == null) {
            return;
        }
        // Blocks until the channel has closed; it is set to null afterwards, so a second close
        // does nothing.
        mChannel.close().awaitUninterruptibly();
        mChannel = null;
    }

    /**
     * Listener that does nothing, for callers with no use for the notification.
     */
    public static ProxyConnectionListener NULL_LISTENER = getNullProxyConnectionListener();

    private static ProxyConnectionListener getNullProxyConnectionListener() {
        ProxyConnectionListener listener = new ProxyConnectionListener() {
            public void destinationReached(ProxyConnectionParameters parameters) {
                return;
            }
        };
        return listener;
    }
}
