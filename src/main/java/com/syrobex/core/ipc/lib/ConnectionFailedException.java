package com.syrobex.core.ipc.lib;

/**
 * Signals that a connection attempt failed; the cause tells why.
 */
public class ConnectionFailedException extends IpcException {

    private static final long serialVersionUID = -1936287641558305127L;

    /**
     * The only constructor takes a cause, which records why the attempt failed.
     */
    public ConnectionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
