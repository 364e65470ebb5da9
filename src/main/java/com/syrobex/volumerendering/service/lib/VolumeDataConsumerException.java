/*
 * Checked exception a volume data consumer throws when it cannot take data, keeping the underlying
 * cause.
 */
package com.syrobex.volumerendering.service.lib;

public class VolumeDataConsumerException extends Exception {
	public VolumeDataConsumerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
