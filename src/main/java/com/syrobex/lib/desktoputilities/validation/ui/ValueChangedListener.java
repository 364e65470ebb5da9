/*
 * Callback that receives the trimmed text each time a ValidatingTextField's document changes.
 */
package com.syrobex.lib.desktoputilities.validation.ui;

public abstract interface ValueChangedListener {
	public abstract void valueChanged(String value);
}
