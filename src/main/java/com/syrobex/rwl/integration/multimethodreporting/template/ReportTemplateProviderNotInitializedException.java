/*
 * Checked exception that the template provider throws when the server reports its templates as
 * uninitialized or still initializing.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

public class ReportTemplateProviderNotInitializedException extends Exception {

	public ReportTemplateProviderNotInitializedException(String message) {
		super(message);
	}
	
}
