/*
 * Contract for checking a value, where getPossibleResults lists every result validate can return
 * so callers can reserve room for their messages.
 */
package com.syrobex.lib.desktoputilities.validation;

import java.util.Set;

public abstract interface Validator {
	public abstract ValidationResult validate(Object value);

	public abstract Set getPossibleResults();
}
