/*
 * Checked exception for failures while a volume data source loads a series, keeping the underlying
 * cause.
 */
package com.syrobex.volumerendering.service.lib;

public class VolumeDataSourceException extends Exception {

	public VolumeDataSourceException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
