/*
 * IpcException subtype with the four standard constructors, each passing its arguments straight to
 * the superclass; it adds no state of its own.
 */
package com.syrobex.core.ipc.lib;

public class ResponseExecutionException extends IpcException {

    private static final long serialVersionUID = 2242041884225984455L;

    public ResponseExecutionException() {
        super();
    }

    public ResponseExecutionException(String message) {
        super(message);
    }

    public ResponseExecutionException(Throwable cause) {
        super(cause);
    }

    public ResponseExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

}
