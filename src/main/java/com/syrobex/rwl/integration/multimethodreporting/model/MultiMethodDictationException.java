/*
 * Checked exception for dictation failures, built from a message, a cause, or both, and the parent
 * of InteractiveDictationException.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

public class MultiMethodDictationException extends Exception {

	public MultiMethodDictationException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public MultiMethodDictationException(Throwable t) {
		super(t);
	}

	public MultiMethodDictationException(String msg) {
		super(msg);
	}
}
