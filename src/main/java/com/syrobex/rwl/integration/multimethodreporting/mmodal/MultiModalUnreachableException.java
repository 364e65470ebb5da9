/*
 * A MultiMethodDictationException subtype with only a message constructor and no state of its own.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;

public class MultiModalUnreachableException extends MultiMethodDictationException {
	public MultiModalUnreachableException(String message) {
		super(message);
	}
}
