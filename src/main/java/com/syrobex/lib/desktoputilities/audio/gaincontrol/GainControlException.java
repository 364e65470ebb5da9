package com.syrobex.lib.desktoputilities.audio.gaincontrol;

/**
 * Checked exception raised when a gain control cannot be built.
 */
public class GainControlException extends Exception {
	/**
	 * Construct an exception with a message
	 */
	public GainControlException(String message) {
		super(message);
	}


	public GainControlException(String message, Throwable cause) {
		super(message, cause);
	}
}
