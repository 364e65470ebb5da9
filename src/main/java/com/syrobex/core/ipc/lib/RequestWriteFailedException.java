/*
 * IpcException subtype with the four standard constructors, each passing its arguments straight to
 * the superclass; it adds no state of its own.
 */
package com.syrobex.core.ipc.lib;

public class RequestWriteFailedException extends IpcException {

    private static final long serialVersionUID = 7952196299089701648L;

    public RequestWriteFailedException() {
        super();
    }

    public RequestWriteFailedException(String message) {
        super(message);
    }

    public RequestWriteFailedException(Throwable cause) {
        super(cause);
    }

    public RequestWriteFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
