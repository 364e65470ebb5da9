/*
 * Immutable holder of a validity flag and a message. The one-argument constructor stores an empty
 * message, which ValidatingTextField treats as having no warning to display.
 */
package com.syrobex.lib.desktoputilities.validation;

public class ValidationResultImpl implements ValidationResult {
	private final boolean mIsValid;
	private final String mValidationMessage;

	public ValidationResultImpl(boolean isValid, String validationMessage) {
		mIsValid = isValid;
		mValidationMessage = validationMessage;
	}

	public ValidationResultImpl(boolean isValid) {
		this(isValid, "");
	}

	@Override
	public String getValidationMessage() {
		return mValidationMessage;
	}

	@Override
	public boolean isValid() {
		return mIsValid;
	}
}
