/*
 * IpcException subtype with the four standard constructors; RawRpcReplyQueueImpl throws it, with
 * the InterruptedException as cause, when interrupted while waiting for a reply.
 */
package com.syrobex.core.ipc.lib;

public class ResponseInterruptionException extends IpcException {

    private static final long serialVersionUID = -1883491033681775398L;

    public ResponseInterruptionException() {
        super();
    }

    public ResponseInterruptionException(String message) {
        super(message);
    }

    public ResponseInterruptionException(Throwable cause) {
        super(cause);
    }

    public ResponseInterruptionException(String message, Throwable cause) {
        super(message, cause);
    }

}
