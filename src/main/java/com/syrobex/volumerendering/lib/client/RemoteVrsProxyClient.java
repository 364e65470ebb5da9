/*
 * Connects to the VRS through a fallback chain: direct first, then the wavelet proxy, then the
 * HTTP proxy, or straight into the proxy part of the chain when the parameters ask for a proxy.
 * Each step calls connectToAddress and treats an IOException as failure. A fallback records the
 * chosen route by changing the proxy type stored in the shared mConnectionParameters.
 * getProxyAddress picks host and port from that type, so the type must be set before the address
 * is looked up.
 */
package com.syrobex.volumerendering.lib.client;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.lib.waveletclient.ProxyType;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ClientBootstrap;

/*
 * Connects to a VRS server either directly, falling back to a proxy, or through
 * a proxy, falling back from the wavelet proxy to the http proxy.
 */
public class RemoteVrsProxyClient extends VrsProxyClient {

    public RemoteVrsProxyClient(ProxyConnectionParameters connectionParameters, ProxyConnectionListener proxyConnectionListener) {
        super(connectionParameters, proxyConnectionListener);
    }

    @Override
    public void connect(ClientBootstrap factory) throws IOException {
        checkExistingChannel();
        if (mConnectionParameters.useProxy()) {
            connectUsingProxy(factory);
        }
        else {
            doDirectConnectWithFallback(factory);
        }
    }

    /**
     * Example: when the direct attempt fails and a proxy host is set, the type becomes
     * WAVELET_PROXY and connectUsingProxy tries the proxy host at getProxyPort, then at
     * getHttpProxyPort. An empty proxy host ends the attempt with an IOException instead.
     */
    private void doDirectConnectWithFallback(ClientBootstrap factory) throws IOException {
        try {
            connectToAddress(factory, getDirectAddress());
        }
        catch (IOException ex) {
            if (StringCheck.isStringEmpty(mConnectionParameters.getProxyHost())) {
                throw new IOException("Cannot connect through proxy, missing proxyHost");
            }
            // we should try to connect using the lower level proxy
            mConnectionParameters.setProxyType(ProxyType.WAVELET_PROXY);
            DebugManager.getDefault().printWarning("Direct connection failed, trying " + mConnectionParameters);
            connectUsingProxy(factory);
        }
    }

    private void connectUsingProxy(ClientBootstrap factory) throws IOException {
        try {
            InetSocketAddress proxyAddress = getProxyAddress();
            connectToAddress(factory, proxyAddress);
        }
        catch (IOException ex) {
            // Only the wavelet proxy has a fallback. An HTTP proxy failure, or an unknown type
            // rejected by getProxyAddress, is rethrown, and a failure of the HTTP retry propagates
            // too.
            if (isWaveletProxyType()) {
                // we should try to connect using the higher level http proxy
                mConnectionParameters.setProxyType(ProxyType.HTTP_PROXY);
                InetSocketAddress httpProxyAddress = getProxyAddress();
                connectToAddress(factory, httpProxyAddress);
            }
            else {
                throw ex;
            }
        }
    }

    private boolean isHttpProxy() {
        return mConnectionParameters.getProxyType() == ProxyType.HTTP_PROXY;
    }

    private boolean isWaveletProxyType() {
        return mConnectionParameters.getProxyType() == ProxyType.WAVELET_PROXY;
    }

    private InetSocketAddress getProxyAddress() throws IOException {
        InetSocketAddress proxyAddress;

        // Both proxy kinds use the same proxy host and differ only in port; any other type, such
        // as NO_PROXY, is rejected.
        if (isHttpProxy()) {
            proxyAddress = new InetSocketAddress(mConnectionParameters.getProxyHost(), mConnectionParameters.getHttpProxyPort());
        }
        else if (isWaveletProxyType()) {
            proxyAddress = new InetSocketAddress(mConnectionParameters.getProxyHost(), mConnectionParameters.getProxyPort());
        }
        else {
            throw new IOException("Unknown proxy type: " + mConnectionParameters.getProxyType());
        }
        return proxyAddress;
    }

}
