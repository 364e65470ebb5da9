/*
 * Pairs a custom user field name with the Swing action that holds its selected state. When a note
 * is required, it also holds a plain document for the note text. Selection lives in the action's
 * SELECTED_KEY value, so buttons built on the action share it.
 */
package com.syrobex.rwl.workflowquality;

import javax.swing.Action;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class OptionModel {

	private final String mUserFieldName;
	private final Action mAction;
	private final Document mNote;

	public OptionModel(String userFieldName, Action option, boolean isNoteRequired) {
		mUserFieldName = userFieldName;
		mAction = option;
		mNote = isNoteRequired ? new PlainDocument() : null;
	}

	public String getUserFieldName() {
		return mUserFieldName;
	}

	public Action getAction() {
		return mAction;
	}

	public Document getNote() {
		return mNote;
	}

	public boolean isSelected() {
		// Unboxing needs SELECTED_KEY to be set, and OptionModelUtil puts false there when it sets
		// up the action.
		return (Boolean)mAction.getValue(Action.SELECTED_KEY);
	}

	public void select() {
		mAction.putValue(Action.SELECTED_KEY, true);
	}

	public String getNoteText() {
		return DocumentUtil.getDocumentText(mNote);
	}

	public void reset() {
		mAction.putValue(Action.SELECTED_KEY, false);
		DocumentUtil.resetDocumentText(mNote);
	}
}
