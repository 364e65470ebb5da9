/*
 * Outcomes of a UID check: no error, or which kind of flaw was found.
 */
package com.syrobex.lib.dicomtools;

public enum UidError {
	NO_ERROR, INPUT_IS_NULL, INPUT_IS_EMPTY, INPUT_IS_ZERO, LEADING_DOT, TRAILING_DOT, INVALID_CHARACTER, LEADING_ZERO, CONSECUTIVE_DOTS, INVALID_LENGTH;
}
