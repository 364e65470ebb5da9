/*
 * Builds a Netty pipeline for each new channel that holds exactly one connection handler, chosen
 * from the proxy settings the provider gives at that moment. Each handler gets the proxy
 * connection parameters and the connection listener.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.lib.waveletclient.ProxyType;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public class VolumeRenderingClientPipelineFactory implements ChannelPipelineFactory {
    public interface ProxyInfoProvider {
        ProxyType getProxyType();
        ProxyConnectionParameters getProxyConnectionParameters();
        boolean useProxy();
    }

    private final ConnectionListener mConnectionListener;
    private final ProxyInfoProvider mProxyInfoProvider;

    public VolumeRenderingClientPipelineFactory(ProxyInfoProvider proxyInfoProvider, ConnectionListener listener) {
        mConnectionListener = listener;
        mProxyInfoProvider = proxyInfoProvider;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();
        // Fetched even when no proxy is used, because the direct ConnectionRequestHandler also
        // takes these parameters.
        ProxyConnectionParameters proxyConnectionParameters = mProxyInfoProvider.getProxyConnectionParameters();
        if (mProxyInfoProvider.useProxy()) {
            // Only HTTP_PROXY selects the HTTP handler; any other proxy type falls through to the
            // wavelet proxy handler.
            if (mProxyInfoProvider.getProxyType() == ProxyType.HTTP_PROXY)
                pipeline.addLast("httpProxyConnectionHandler",
                        new HttpProxyConnectionHandler(proxyConnectionParameters, mConnectionListener));
            else
                pipeline.addLast("waveletProxyConnectionHandler",
                        new WaveletProxyConnectionHandler(proxyConnectionParameters, mConnectionListener));
        } else {
            pipeline.addLast("connectionRequestHandler", new ConnectionRequestHandler(proxyConnectionParameters, mConnectionListener));
        }
        return pipeline;
    }
}
