/*
 * Exception raised when a filesystem UUID has no known configuration, as in the availability map
 * lookup. Each constructor forwards its message and cause unchanged to FilesystemException.
 */
package com.syrobex.core.filesystem.lib;

/** Subclass of {@link FilesystemException} thrown when a filesystem is not configured.
 *
 */

public class FilesystemNotConfiguredException extends FilesystemException {

	private static final long serialVersionUID = -8879419516227817191L;

	public FilesystemNotConfiguredException() {
		super();
	}

	public FilesystemNotConfiguredException(String message, Throwable cause) {
		super(message, cause);
	}

	public FilesystemNotConfiguredException(String message) {
		super(message);
	}

	public FilesystemNotConfiguredException(Throwable cause) {
		super(cause);
	}
}
