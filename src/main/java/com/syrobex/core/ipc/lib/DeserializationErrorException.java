/*
 * Signals an IPC failure during deserialization; each of the four constructors passes its message
 * and cause unchanged to IpcException, so it can be caught as that type.
 */
package com.syrobex.core.ipc.lib;

public class DeserializationErrorException extends IpcException {

	private static final long serialVersionUID = 3211193722882376800L;

	public DeserializationErrorException() {
		super();
	}

	public DeserializationErrorException(String message) {
		super(message);
	}

	public DeserializationErrorException(Throwable cause) {
		super(cause);
	}

	public DeserializationErrorException(String message, Throwable cause) {
		super(message, cause);
	}

}
