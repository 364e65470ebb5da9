/*
 * Holds two positions, each an editor text plus an index within it, describing the editor's
 * selection from its start to its end.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

public class Selection {

	private final int mStartIndexInText;
	private final EditorText mStartText;
	private final int mEndIndexInText;
	private final EditorText mEndText;

	public Selection(int startIndex, EditorText startText, int endIndex, EditorText endText) {
		mStartIndexInText = startIndex;
		mStartText = startText;
		mEndIndexInText = endIndex;
		mEndText = endText;
	}

	public int getIndexInStartText() {
		return mStartIndexInText;
	}

	public EditorText getStartText() {
		return mStartText;
	}

	public int getIndexInEndText() {
		return mEndIndexInText;
	}

	public EditorText getEndText() {
		return mEndText;
	}

	/**
	 * Collapsed means a caret: the same text object, compared by identity, and the same index.
	 * Equal indices in different texts do not count.
	 */
	public boolean isCollapsed() {
		if (mStartText != mEndText) {
			return false;
		}

		return mStartIndexInText == mEndIndexInText;
	}

	@Override
	public String toString() {
		return "Selection [mStartIndexInText=" + mStartIndexInText + ", mStartText=" + mStartText + ", mEndIndexInText="
				+ mEndIndexInText + ", mEndText=" + mEndText + "]";
	}

}
