/*
 * Checked exception for streaming image failures, built from a message, a cause, or both.
 */
package com.syrobex.lib.waveletclient;

public class StreamingImageException extends Exception {

	public StreamingImageException(String message) {
		super(message);
	}

	public StreamingImageException(final Throwable cause) {
		super(cause);
	}

	public StreamingImageException(String message, final Throwable cause) {
		super(message, cause);
	}
}
