/*
 * Base for exceptions that abort an upgrade, placed between UpgraderException and the specific
 * abort causes.
 */
package com.syrobex.upgrader.client.exception;

public class UpgradeAbortedException extends UpgraderException {

	public UpgradeAbortedException(final String message) {
		super(message);
	}

	public UpgradeAbortedException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
