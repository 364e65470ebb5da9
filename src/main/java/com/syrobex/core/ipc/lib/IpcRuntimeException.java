package com.syrobex.core.ipc.lib;

/**
 * {@code IpcException} subclass for errors that are not part of the regular
 * program workflow.
 *
 */
public class IpcRuntimeException extends IpcException {

	/**
	 * Fixed so serialized forms stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -4553020739002184404L;

	/**
	 * Creates an exception with no message and no cause.
	 *
	 */
	public IpcRuntimeException() {
		super();
	}

	/**
	 * Creates an exception with the given message and cause.
	 *
	 */
	public IpcRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates an exception with the given message.
	 *
	 */
	public IpcRuntimeException(final String message) {
		super(message);
	}

	/**
	 * Creates an exception with the given cause.
	 *
	 */
	public IpcRuntimeException(final Throwable cause) {
		super(cause);
	}

}
