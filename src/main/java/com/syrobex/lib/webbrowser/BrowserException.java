/*
 * Checked exception for browser operations and factories, built from a message, an underlying
 * cause, or both.
 */
package com.syrobex.lib.webbrowser;

public class BrowserException extends Exception {
	public BrowserException(String message) {
		super(message);
	}

	public BrowserException(Throwable cause) {
		super(cause);
	}

	public BrowserException(String message, Throwable cause) {
		super(message, cause);
	}
}
