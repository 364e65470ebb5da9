/*
 * Aborts an upgrade when something cannot be deleted. It sits in the UpgradeAbortedException
 * branch of the upgrader exceptions.
 */
package com.syrobex.upgrader.client.exception;

public class UnableToDeleteException extends UpgradeAbortedException {

	public UnableToDeleteException(final String message) {
		super(message);
	}

	public UnableToDeleteException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
