/*
 * A FileHandlerException for uninstall failures, built from a message only, with no cause.
 */
package com.syrobex.upgrader.client.exception;

public class UnableToUninstallException extends FileHandlerException {

	public UnableToUninstallException(final String message) {
		super(message);
	}

}
