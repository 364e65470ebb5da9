/*
 * Exception for document model failures; its one constructor only passes the message and cause up
 * to ServiceException.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class TranscriptionistDocumentModelException extends ServiceException {

	public TranscriptionistDocumentModelException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
