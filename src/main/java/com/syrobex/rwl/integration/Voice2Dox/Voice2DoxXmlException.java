/*
 * Checked exception that Voice2DoxXmlWriter uses to wrap XML parser and transformer failures.
 */
package com.syrobex.rwl.integration.Voice2Dox;

public class Voice2DoxXmlException extends Exception {
	public Voice2DoxXmlException(String message, Throwable cause)
	{
		super(message,cause);
	}
}
