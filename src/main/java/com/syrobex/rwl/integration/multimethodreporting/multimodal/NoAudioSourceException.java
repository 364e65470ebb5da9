/*
 * Checked exception carrying only a message, with no cause attached.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

public class NoAudioSourceException extends Exception {

	public NoAudioSourceException(String message) {
		super(message);
	}
}
