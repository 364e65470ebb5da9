/*
 * Specialises UpgraderException without adding any state; both constructors pass the message, and
 * optionally a cause, straight to the superclass.
 */
package com.syrobex.upgrader.client.manifest.exception;

import com.syrobex.upgrader.client.exception.UpgraderException;

public class ManifestParsingException extends UpgraderException {

    public ManifestParsingException(final String message) {
        super(message);
    }

    public ManifestParsingException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
