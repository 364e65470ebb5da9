/*
 * Exception for report template failures, also the parent of the revision mismatch exception; its
 * constructor forwards message and cause to ServiceException.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class TranscriptionistReportTemplateException extends ServiceException {

	public TranscriptionistReportTemplateException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
