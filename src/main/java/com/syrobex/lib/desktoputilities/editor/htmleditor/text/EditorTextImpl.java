/*
 * Holds a fixed chunk of editor text. Only the forward link changes, and it is filled in once,
 * when the following text is constructed with this one as its predecessor.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.editor.EditorTextRange;

public class EditorTextImpl implements EditorText {
	
	private final TextType mTextType;
	private final String mText;
	private final EditorTextRange mRange;
	private final EditorText mPreviousText;
	private EditorText mNextText = NULL_TEXT;
	private final int mIndex;

	public EditorTextImpl(TextType type, String text, EditorTextRange range, EditorText previousText, int index) {
		mTextType = type;
		mText = text;
		mRange = range;
		mIndex = index;
		// A null predecessor becomes NULL_TEXT, whose setNext does nothing. mPreviousText must be
		// assigned before calling setNext, because setNext verifies that next.getPrevious() is the
		// predecessor.
		mPreviousText = previousText != null ? previousText : NULL_TEXT;
		// Registering here sets the predecessor's forward link, so constructing texts in document
		// order builds the chain in both directions.
		mPreviousText.setNext(this);
	}
	
	@Override
	public TextType getType() {
		return mTextType;
	}
	
	@Override
	public String getText() {
		return mText;
	}
	
	@Override
	public EditorTextRange getRange() {
		return mRange;
	}

	@Override
	public char getCharacterAtIndex(int index) {
		return mText.charAt(index);
	}

	@Override
	public EditorText getPrevious() {
		return mPreviousText;
	}

	@Override
	public EditorText getNext() {
		return mNextText;
	}

	@Override
	public void setNext(EditorText next) {
		// A text accepts only one successor; a second call throws IllegalStateException. The
		// successor must already point back at this text, which is true when it is called from
		// that successor's constructor.
		Preconditions.checkState(mNextText == NULL_TEXT, "next text already set");
		Preconditions.checkArgument(next.getPrevious() == this, "the editor text passed in as 'next' should be have 'this' as its previous editor text");
		mNextText = next;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}
	
	@Override
	public String toString() {
		return "EditorTextImpl [ mTextType=" + mTextType + ", mText [" + mText + "], mRange=" + mRange + ", mIndex=" + mIndex + " ]";
	}
	
}
