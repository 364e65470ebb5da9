/*
 * Signals an upgrade abort caused by file handling. Callers can catch it more narrowly than
 * UpgradeAbortedException.
 */
package com.syrobex.upgrader.client.exception;

public class FileHandlerException extends UpgradeAbortedException {

	public FileHandlerException(final String message) {
		super(message);
	}

	public FileHandlerException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
