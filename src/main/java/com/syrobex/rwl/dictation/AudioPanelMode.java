/*
 * Kinds of audio panel, each with a display label that toString() returns instead of the constant
 * name, for example "Wait for lock".
 */
package com.syrobex.rwl.dictation;

public enum AudioPanelMode {

	DICTATION("Dictation"), ADDENDUM("Addendum"), WARNING_PANEL("Warning"), DICTATION_REQUEST("Dictation Request"), WAIT_FOR_LOCK(
			"Wait for lock"), EMPTY_PANEL("Empty"), EXTERNAL_AUDIO_PANEL("External Audio Panel"), MULTI_METHOD_AUDIO_PANEL(
					"Multi-Method Audio Panel"), LOADING_PANEL("Loading");

	private final String mUiString;

	private AudioPanelMode(String string) {
		mUiString = string;
	}

	@Override
	public String toString() {
		return mUiString;
	}

}
