/*
 * Checked exception for tag-writing failures, optionally wrapping the underlying cause.
 */
package com.syrobex.audio.mp3;

public class TagException extends Exception {

	public TagException(String message, Exception cause) {
		super(message, cause);
	}

	public TagException(String message) {
		super(message);
	}

}
