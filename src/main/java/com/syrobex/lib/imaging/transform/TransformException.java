package com.syrobex.lib.imaging.transform;

/**
 * Thrown when a transform cannot be created.
 */
public class TransformException extends Exception {
	/**
	 * Carries only a message; no cause is chained.
	 */
	public TransformException(String message) {
		super(message);
	}
}
