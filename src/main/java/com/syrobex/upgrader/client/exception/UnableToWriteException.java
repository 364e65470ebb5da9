/*
 * Aborts an upgrade when something cannot be written. It sits in the UpgradeAbortedException
 * branch of the upgrader exceptions.
 */
package com.syrobex.upgrader.client.exception;

public class UnableToWriteException extends UpgradeAbortedException {

	public UnableToWriteException(final String message) {
		super(message);
	}

	public UnableToWriteException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
