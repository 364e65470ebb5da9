/*
 * Root checked exception for IPC failures, extended by the other IPC exceptions; each constructor
 * forwards message and cause to Exception.
 */
package com.syrobex.core.ipc.lib;

/**
 * Super class for all Ipc specific exceptions.
 */
public class IpcException extends Exception {

	private static final long serialVersionUID = 5780833066379944165L;

	public IpcException() {
		super();
	}

	public IpcException(String message) {
		super(message);
	}

	public IpcException(Throwable cause) {
		super(cause);
	}

	public IpcException(String message, Throwable cause) {
		super(message, cause);
	}

}
