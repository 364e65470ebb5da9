/*
 * Root checked exception of the upgrader client; every other exception shown here derives from it.
 */
package com.syrobex.upgrader.client.exception;

public class UpgraderException extends Exception {

	public UpgraderException(final String message) {
		super(message);
	}

	public UpgraderException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
