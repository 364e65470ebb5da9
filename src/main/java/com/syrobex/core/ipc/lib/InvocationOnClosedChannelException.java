/*
 * Checked IPC failure signalling that an invocation could not be carried out because no connection
 * is available; the constructors forward message and cause to IpcException.
 */
package com.syrobex.core.ipc.lib;

/**
 * The invocation cannot be done because there is no connection.
 */
public class InvocationOnClosedChannelException extends IpcException {

	private static final long serialVersionUID = -404790664303008527L;

	public InvocationOnClosedChannelException() {
		super();
	}

	public InvocationOnClosedChannelException(String message) {
		super(message);
	}

	public InvocationOnClosedChannelException(Throwable cause) {
		super(cause);
	}

	public InvocationOnClosedChannelException(String message, Throwable cause) {
		super(message, cause);
	}

}
