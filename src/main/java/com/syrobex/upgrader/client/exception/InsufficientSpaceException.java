/*
 * Aborts an upgrade for lack of space. It can be caught as UpgradeAbortedException or as its base
 * UpgraderException.
 */
package com.syrobex.upgrader.client.exception;

public class InsufficientSpaceException extends UpgradeAbortedException {

	public InsufficientSpaceException(final String message) {
		super(message);
	}

	public InsufficientSpaceException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
