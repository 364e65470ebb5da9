/*
 * Checked exception that the lock provider throws when the lock file cannot be opened, locking or
 * writing fails, or another process holds the lock.
 */
package com.syrobex.core.directory.lib;

public class ApplicationLockingException extends Exception {
	private static final long serialVersionUID = -1887557450994448987L;

	public ApplicationLockingException() {
		super();
	}

	public ApplicationLockingException(final String message,
			final Throwable cause) {
		super(message, cause);
	}

	public ApplicationLockingException(final String message) {
		super(message);
	}

	public ApplicationLockingException(final Throwable cause) {
		super(cause);
	}
}
