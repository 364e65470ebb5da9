/*
 * Immutable record of an error message, the exception behind it and the detail strings.
 */
package MelvaVo;

import com.syrobex.viewer.export.dicomdir.events.ErrorMessage;

public class ErrorResult {
	
	public final Exception exception;
	
	public final ErrorMessage errorMessage;

	public final String[] details;
	
	public ErrorResult (ErrorMessage errorMessage, Exception exception, final String... details) {
		this.exception = exception;
		this.errorMessage = errorMessage;
		this.details = details;
	}
	
	/**
	 * Builds the exception from the same text, and details becomes a one-element array holding
	 * that text.
	 */
	public ErrorResult (ErrorMessage errorMessage, String details) {
		this.exception = new Exception(details);
		this.errorMessage = errorMessage;
		this.details = new String[] {details};
	}
}
