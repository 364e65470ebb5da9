/*
 * IpcException subtype offering the four standard constructors, each passing its arguments
 * straight to the superclass; it adds no state of its own.
 */
package com.syrobex.core.ipc.lib;

public class RequestWriteCancelledException extends IpcException {

    private static final long serialVersionUID = -2452579639249688705L;

    public RequestWriteCancelledException() {
        super();
    }

    public RequestWriteCancelledException(String message) {
        super(message);
    }

    public RequestWriteCancelledException(Throwable cause) {
        super(cause);
    }

    public RequestWriteCancelledException(String message, Throwable cause) {
        super(message, cause);
    }

}
