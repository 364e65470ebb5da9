/*
 * Signals an IPC failure for a host that is not known; each constructor passes its message and
 * cause straight to IpcException.
 */
package com.syrobex.core.ipc.lib;

public class HostUnknownException extends IpcException {

	private static final long serialVersionUID = -2055117834732388395L;

	public HostUnknownException() {
		super();
	}

	public HostUnknownException(String message, Throwable cause) {
		super(message, cause);
	}

	public HostUnknownException(String message) {
		super(message);
	}

	public HostUnknownException(Throwable cause) {
		super(cause);
	}

}
