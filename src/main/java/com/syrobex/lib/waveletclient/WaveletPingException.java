package com.syrobex.lib.waveletclient;

/**
 * Thrown when the wavelet server answers a ping, but not with the answer a healthy server gives.
 */
public class WaveletPingException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public WaveletPingException(String message) {
        super(message);
    }
}
