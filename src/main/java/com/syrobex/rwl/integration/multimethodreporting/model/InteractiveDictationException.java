/*
 * Checked exception for interactive dictation failures; handlers that catch
 * MultiMethodDictationException also catch this one.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

public class InteractiveDictationException extends MultiMethodDictationException {

	public InteractiveDictationException(Throwable cause) {
		super(cause);
	}

	public InteractiveDictationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
