package com.syrobex.rwl.integration.multimethodreporting.template;

/**
 * Could be used to encapsulate other exceptions.
 *
 * Should be used to identify error with: - fill methods (no valid method to call, no valid template, etc.) - processing
 * the XML data ( XPathExpressions, etc.)
 */
public class CdaXmlException extends Exception {

	/**
	 * The cause carries the XPath or grammar error behind a fill failure.
	 */
	public CdaXmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
