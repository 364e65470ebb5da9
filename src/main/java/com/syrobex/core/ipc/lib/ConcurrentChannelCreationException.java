/*
 * Exception for two channel creations that conflict at the same time, offering the four standard
 * constructors that pass straight through to IpcException.
 */
package com.syrobex.core.ipc.lib;

public class ConcurrentChannelCreationException extends IpcException {

    private static final long serialVersionUID = -587700721632215422L;

    public ConcurrentChannelCreationException() {
        super();
    }

    public ConcurrentChannelCreationException(String message) {
        super(message);
    }

    public ConcurrentChannelCreationException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps both the description and the underlying cause.
     */
    public ConcurrentChannelCreationException(String message, Throwable cause) {
        super(message, cause);
    }

}
