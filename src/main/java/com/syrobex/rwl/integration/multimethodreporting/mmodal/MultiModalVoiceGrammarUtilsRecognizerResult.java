/*
 * Holds a recognizer result as a command id and its text. toString joins them as id/text, so a
 * null field prints as "null".
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

public class MultiModalVoiceGrammarUtilsRecognizerResult {
	private String mCommandId;
	private String mText;

	@Override
	public String toString() {
		return mCommandId + '/' + mText;
	}

	public String getCommandId() {
		return mCommandId;
	}

	public String getText() {
		return mText;
	}

	public void setCommandId(String commandId) {
		mCommandId = commandId;
	}

	public void setText(String text) {
		mText = text;
	}
}
