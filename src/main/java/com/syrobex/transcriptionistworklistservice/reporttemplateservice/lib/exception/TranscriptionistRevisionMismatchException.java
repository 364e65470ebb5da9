package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception;

/**
 * This exception is thrown if clients call methods passing in
 * MultiMethodReportTemplate objects that do not match the revision that the
 * server has.
 */

public class TranscriptionistRevisionMismatchException extends TranscriptionistReportTemplateException {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 2187818639436510175L;

	public TranscriptionistRevisionMismatchException(final String message, final Exception exception) {
		super(message, exception);
	}
}
