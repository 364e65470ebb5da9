/*
 * IpcException subtype with the four standard constructors, each passing its arguments straight to
 * the superclass; it adds no state of its own.
 */
package com.syrobex.core.ipc.lib;

public class RemoteCommandTimeoutException extends IpcException {

    private static final long serialVersionUID = -8374074227560101641L;

    public RemoteCommandTimeoutException() {
    }

    public RemoteCommandTimeoutException(String message) {
        super(message);
    }

    public RemoteCommandTimeoutException(Throwable cause) {
        super(cause);
    }

    public RemoteCommandTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

}
