/*
 * Gives wavelet connections their own parameter type with no fields or logic of its own: each
 * constructor passes its arguments unchanged to ProxyConnectionParameters, which takes the host,
 * HTTPS flag and proxy settings.
 */
package com.syrobex.lib.waveletclient;

/**
 * Container for information needed to connect to the data source/imaging server.
 */
public class WaveletConnectionParameters extends ProxyConnectionParameters {

    public WaveletConnectionParameters() {
    }

    public WaveletConnectionParameters(String host,
                                       boolean useHttps,
                                       String proxyHost,
                                       int proxyPort,
                                       int proxyPortHttps,
                                       ProxyType proxyType,
                                       String proxyUsername,
                                       String proxyPassword) {
        super(host, useHttps, proxyHost, proxyPort, proxyPortHttps, proxyType, proxyUsername, proxyPassword);
    }

    /**
     * Builds these parameters from an existing ProxyConnectionParameters by handing it to the
     * superclass constructor.
     */
    public WaveletConnectionParameters(ProxyConnectionParameters other) {
        super(other);
    }
}
