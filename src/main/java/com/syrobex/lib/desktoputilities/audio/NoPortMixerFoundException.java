package com.syrobex.lib.desktoputilities.audio;

/**
 * This exception is used to notify that
 * no Mixer was found for the requested Port
 *
 */
public class NoPortMixerFoundException extends Exception {
	/**
	 * The message should name the port that had no mixer.
	 */
	public NoPortMixerFoundException(String string) {
		super(string);
	}
}
