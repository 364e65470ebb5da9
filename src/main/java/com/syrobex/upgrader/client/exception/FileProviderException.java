/*
 * Reports a failure in providing files. It extends UpgraderException directly, so catching
 * UpgradeAbortedException does not catch it.
 */
package com.syrobex.upgrader.client.exception;

public class FileProviderException extends UpgraderException {

	public FileProviderException(final String message) {
		super(message);
	}

	public FileProviderException(final String message, final Exception cause) {
		super(message, cause);
	}
}
