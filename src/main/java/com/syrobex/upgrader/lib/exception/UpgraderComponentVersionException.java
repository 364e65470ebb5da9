/*
 * Checked exception raised by UpgraderComponentVersion.parseVersion for malformed input. Its
 * constructors take a message, a cause or both, and pass them to Exception.
 */
package com.syrobex.upgrader.lib.exception;

public class UpgraderComponentVersionException extends Exception {

    public UpgraderComponentVersionException(final String message) {
        super(message);
    }

    public UpgraderComponentVersionException(final Throwable cause) {
        super(cause);
    }

    public UpgraderComponentVersionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
