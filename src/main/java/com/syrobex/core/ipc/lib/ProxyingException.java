/*
 * Exception the proxy raises when a request can't be delivered, such as a closed channel or a
 * failed write; every constructor delegates to IpcException.
 */
package com.syrobex.core.ipc.lib;

public class ProxyingException extends IpcException {

    private static final long serialVersionUID = -5548410934878586712L;

    public ProxyingException() {

        super();
    }

    public ProxyingException(String msg) {

        super(msg);
    }

    public ProxyingException(Throwable cause) {

        super(cause);
    }

    public ProxyingException(String msg, Throwable cause) {

        super(msg, cause);
    }
}
