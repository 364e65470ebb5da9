/*
 * Represents a word whose edits change both its own copy of the text and, through the JavaScript
 * handle, the document. Words are chained like editor texts: the constructor registers with the
 * previous word, which accepts one Word successor. After deleteContent the range and text are
 * null, and further replace or delete calls return early.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.editor.EditorTextRange;
import com.syrobex.lib.desktoputilities.editor.htmleditor.JavascriptHandle;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a word in the html editor html content
 * 
 * 
 */
public class WordImpl implements MutableWord {
	
	private EditorTextRange mWordRange;
	private String mText;
	private final Word mPreviousWord;
	private final JavascriptHandle mJavascriptHandle;
	private final int mIndex;
	private Word mNextWord = Word.EMPTY_WORD;

	public WordImpl(int startOffset, int endOffset, String text, JavascriptHandle javascriptHandle, Word previousWord, int index) {
		mIndex = index;
		mWordRange = new EditorTextRange(startOffset, endOffset);
		mText = text;
		mPreviousWord = previousWord;
		mJavascriptHandle = javascriptHandle;
		// Unlike EditorTextImpl there is no null fallback, so previousWord must be non-null.
		// EMPTY_WORD is passed for a first word, and its setNext does nothing.
		mPreviousWord.setNext(this);
	}
	
	@Override
	public String getText() {
		return mText;
	}
	
	@Override
	public TextType getType() {
		return TextType.Word;
	}
	
	@Override
	public boolean isWordAtPosition(int position) {
		return mWordRange.containsPosition(position);
	}
	
	@Override
	public void capitalize() {
		// Blank text or a word that already starts with an uppercase letter leaves both the word
		// and the document untouched.
		if (StringCheck.isStringBlank(mText))
			return;
		if (Character.isUpperCase(mText.charAt(0)))
			return;
		HtmlEditorLogger.printTrace("Capitalizing [" + getText() + "]");
		// capitalize the first letter
		mText = StringUtils.capitalize(mText);
		// Only the first character is sent to the document. For example, "apple" at offset 20 has
		// range 20–21 replaced with "A".
		EditorTextRange rangeOfFirstLetter = new EditorTextRange(mWordRange.getStart(), mWordRange.getStart() + 1);
		String firstCharacter = mText.substring(0, 1);
		mJavascriptHandle.replaceTextInRange(firstCharacter, rangeOfFirstLetter);
	}
	
	@Override
	public Word getPrevious() {
		return mPreviousWord;
	}
	
	@Override
	public void select() {
		mJavascriptHandle.setTextSelection(mWordRange);
	}
	
	@Override
	public String toString() {
		return "WordImpl [Text=" + mText + ", WordRange=" + mWordRange + "]";
	}

	@Override
	public void replace(String newText) {
		// A blank replacement throws IllegalArgumentException, because removing a word is done
		// with deleteContent.
		Preconditions.checkArgument(!StringCheck.isStringBlank(newText), "You probably meant to call deleteContent.");
		if (mWordRange == null)
			return;
		if (StringCheck.stringsEqual(newText, mText))
			return;
		HtmlEditorLogger.printTrace("replacing word: " + this + " with [" + newText + "]");
		mText = newText;
		// The handle returns the new range, which may differ in length from the old text. Later
		// select, replace or delete calls need the updated offsets.
		mWordRange = mJavascriptHandle.replaceHtmlInRange(newText, mWordRange);
	}

	@Override
	public void deleteContent() {
		if (mWordRange == null)
			return;
		HtmlEditorLogger.printTrace("deleting word: " + this);
		mJavascriptHandle.deleteText(mWordRange);
		// A null range marks the word as deleted, so a repeated delete or replace does nothing.
		mWordRange = null;
		mText = null;
	}
	
	public EditorTextRange getRange() {
		return mWordRange;
	}

	@Override
	public char getCharacterAtIndex(int index) {
		return mText.charAt(index);
	}

	@Override
	public Word getNext() {
		return mNextWord;
	}

	@Override
	public void setNext(EditorText next) {
		Preconditions.checkState(mNextWord == Word.EMPTY_WORD, "next word already set");
		Preconditions.checkArgument(next.getPrevious() == this, "the word passed in as 'next' should be have 'this' as its previous word");
		// The successor must itself be a Word, because getNext returns Word. This is checked after
		// the back-link check.
		Preconditions.checkArgument(next instanceof Word, "next word must be of type word");
		mNextWord = (Word)next;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

}
