/*
 * Reads or clears the whole text of a Swing document, treating a null document as absent and blank
 * text as null.
 */
package com.syrobex.rwl.workflowquality;

import StringUtilities.StringCheck;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentUtil {

	public static String getDocumentText(Document document) {
		if (document == null) {
			return null;
		}
		try {
			// Reading from 0 for the full length stays in bounds, which is why the exception is
			// rethrown as an illegal state.
			String documentText = document.getText(0, document.getLength());
			return StringCheck.isStringBlank(documentText) ? null : documentText;
		} catch (BadLocationException e) {
			throw new IllegalStateException("This should never happen");
		}
	}

	public static void resetDocumentText(Document document) {
		if (document == null) {
			return;
		}
		try {
			document.remove(0, document.getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException("This should never happen");
		}
	}
}
