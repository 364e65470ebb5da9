/*
 * A VrsProxyClient variant that reports no proxy use; its connect makes a single attempt at the
 * direct address through connectToAddress.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.lib.waveletclient.ProxyType;

import java.io.IOException;

import org.jboss.netty.bootstrap.ClientBootstrap;

/*
 * Always connects directly to the VRS, without any proxy.
 */
public class DirectVrsProxyClient extends VrsProxyClient {

    public DirectVrsProxyClient(ProxyConnectionParameters connectionParameters, ProxyConnectionListener proxyConnectionListener) {
        super(connectionParameters, proxyConnectionListener);
    }

    @Override
    public boolean useProxy() {
        return false;
    }

    @Override
    public ProxyType getProxyType() {
        return ProxyType.NO_PROXY;
    }

    /**
     * There is no fallback: an IOException from connectToAddress propagates unchanged to the
     * caller.
     */
    @Override
    public void connect(ClientBootstrap factory) throws IOException {
        connectToAddress(factory, getDirectAddress());
    }
}
