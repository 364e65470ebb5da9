package com.syrobex.lib.guiutilities.text;

import javax.swing.text.PlainDocument;

/**
 * A document model for plain text that imposes a fixed length on the editable text field.
 */
public class FixedLengthPlainDocument extends PlainDocument {
	public FixedLengthPlainDocument(int maxLength, Acceptor acceptor) {
		// The filter sees every insert and replace, so the limit also holds for pasted text.
		setDocumentFilter(new GenericDocumentFilter(maxLength, acceptor));
	}

	public FixedLengthPlainDocument(int maxLength) {
		// Defaults to letters, digits and spaces only. Pass Acceptor.ACCEPT_ALL to keep the length
		// limit without restricting characters.
		this(maxLength, Acceptor.ALPHA_NUMERIC_SPACE);
	}
}
