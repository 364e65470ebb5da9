/*
 * Exception for a cancelled connection attempt, offering the four standard constructors that pass
 * straight through to IpcException.
 */
package com.syrobex.core.ipc.lib;

public class ConnectionCancelledException extends IpcException {

    private static final long serialVersionUID = 7754239909801132278L;

    public ConnectionCancelledException() {
        super();
    }

    public ConnectionCancelledException(String message) {
        super(message);
    }

    public ConnectionCancelledException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps both the description and the underlying cause.
     */
    public ConnectionCancelledException(String message, Throwable cause) {
        super(message, cause);
    }

}
