/*
 * An IpcException subtype offering the four usual constructors, each passing its message and cause
 * straight to the superclass.
 */
package com.syrobex.core.ipc.lib;

public class UnknownIpcErrorClassException extends IpcException {

    /**
     * Serialized instances stay compatible only while this value is unchanged.
     */
    private static final long serialVersionUID = 107848514552532343L;

    public UnknownIpcErrorClassException() {
        super();
    }

    public UnknownIpcErrorClassException(String message) {
        super(message);
    }

    public UnknownIpcErrorClassException(Throwable cause) {
        super(cause);
    }

    public UnknownIpcErrorClassException(String message, Throwable cause) {
        super(message, cause);
    }

}
