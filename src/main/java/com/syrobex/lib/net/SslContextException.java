/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package com.syrobex.lib.net;

public class SslContextException extends Exception {

	public SslContextException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public SslContextException(final String message) {
		super(message);
	}
}
