/*
 * Signals that a host has no IPC configuration; each of the four constructors passes its optional
 * message and cause unchanged to IpcException.
 */
package com.syrobex.core.ipc.lib;

public class HostNotConfiguredException extends IpcException {

	private static final long serialVersionUID = -8799649424635163296L;

	public HostNotConfiguredException() {
		super();
	}

	public HostNotConfiguredException(String message, Throwable cause) {
		super(message, cause);
	}

	public HostNotConfiguredException(String message) {
		super(message);
	}

	public HostNotConfiguredException(Throwable cause) {
		super(cause);
	}

}
