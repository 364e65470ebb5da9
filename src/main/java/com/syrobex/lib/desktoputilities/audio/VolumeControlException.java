/*
 * Checked exception, carrying a message and a cause, thrown when reading or setting a volume
 * control fails.
 */
package com.syrobex.lib.desktoputilities.audio;

public class VolumeControlException extends Exception {
	public VolumeControlException(String message, Throwable cause) {
		super(message, cause);
	}
}
