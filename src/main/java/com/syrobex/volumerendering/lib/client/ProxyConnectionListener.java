package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.waveletclient.ProxyConnectionParameters;

/**
 * Callback used once a proxy chain has delivered the connection to the VRS.
 */
public interface ProxyConnectionListener {
    /*
     * Notifies that the destination has been reached and it's time to communicate with the VRS.
     */
    void destinationReached(ProxyConnectionParameters connectionParameters);
}
