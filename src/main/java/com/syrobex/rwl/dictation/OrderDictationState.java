/*
 * Which panel an order shows: dictation, addendum or warning; toString returns the label shown in
 * the UI.
 */
package com.syrobex.rwl.dictation;

public enum OrderDictationState {

	DICTATION("Dictation"), ADDENDUM("Addendum"), WARNING_PANEL("Warning");

	private final String mUiString;

	OrderDictationState(String uiString) {
		mUiString = uiString;
	}

	public String toString() {
		return mUiString;
	}
}
