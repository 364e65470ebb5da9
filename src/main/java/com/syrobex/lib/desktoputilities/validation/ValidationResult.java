/*
 * The outcome of a validation: whether the value is acceptable, plus a message to show.
 */
package com.syrobex.lib.desktoputilities.validation;

public abstract interface ValidationResult {
	public abstract boolean isValid();

	public abstract String getValidationMessage();
}
