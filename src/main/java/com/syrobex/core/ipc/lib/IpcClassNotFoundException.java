/*
 * Checked IPC failure raised when a requested service class cannot be found; each constructor only
 * forwards its message and cause to IpcException.
 */
package com.syrobex.core.ipc.lib;

/**
 * Thrown when a requested service class is not found.
 */
public class IpcClassNotFoundException extends IpcException {

	private static final long serialVersionUID = -4594417921518541120L;

	public IpcClassNotFoundException() {
		super();
	}

	public IpcClassNotFoundException(String message) {
		super(message);
	}

	public IpcClassNotFoundException(Throwable cause) {
		super(cause);
	}

	public IpcClassNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
