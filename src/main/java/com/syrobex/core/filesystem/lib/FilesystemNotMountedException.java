/*
 * Exception raised for a filesystem that is not mounted. It adds no state of its own, and each
 * constructor forwards its message and cause unchanged to FilesystemException.
 */
package com.syrobex.core.filesystem.lib;

/**
 * This FilesystemNotMountedException is thrown if a filesystem is not mounted.
 *
 */
public class FilesystemNotMountedException extends FilesystemException {

	private static final long serialVersionUID = -6700000615795158131L;

	public FilesystemNotMountedException() {
		super();
	}

	public FilesystemNotMountedException(String message) {
		super(message);
	}

	public FilesystemNotMountedException(Throwable cause) {
		super(cause);
	}

	public FilesystemNotMountedException(String message, Throwable cause) {
		super(message, cause);
	}
}
