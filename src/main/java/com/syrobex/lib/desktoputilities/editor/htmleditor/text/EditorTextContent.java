package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.editor.htmleditor.JavascriptHandle;

import java.util.List;

/**
 * Represents the content of the Editor in the html editor html content. Fetches the content again when it is accessed after being invalidated.
 * 
 * 
 */
public class EditorTextContent {
	
	private final JavascriptHandle mHandle;
	private List mEditorTexts;
	private Selection mEditorSelection;
	/**
	 * False means the cached texts and selection are stale and must be fetched from the handle on
	 * the next access.
	 */
	private boolean mIsInitialized = false;
	
	public EditorTextContent(List editorTexts, Selection selection, JavascriptHandle handle) {
		mEditorTexts = editorTexts;
		mHandle = handle;
		mEditorSelection = selection;
		// we're initialized after the above statements, no need to reinit!
		mIsInitialized = true;
	}
	
	public List getEditorTexts() {
		if (!mIsInitialized)
			initialize();
		return mEditorTexts;
	}
	
	public Selection getEditorSelection() {
		if (!mIsInitialized)
			initialize();
		return mEditorSelection;
	}
	
	/**
	 * Runs the task on the word under the selection start and drops the cached content if the task
	 * changed anything, since the editor text no longer matches.
	 */
	public void executeCurrentWordTask(CurrentWordTask task) {
		MutableWord currentWord = getMutableCurrentWord();
		// this is pretty bad, consider a mechanism to differentiate a null word from
		// a current word of non zero length
		Preconditions.checkArgument(currentWord != MutableWord.EMPTY_WORD, "can't replace an empty word with a quick text");
		boolean taskDidSomething = task.doWithCurrentWord(currentWord);
		if (taskDidSomething) {
			invalidate();
		}
	}
	
	private void invalidate() {
		mIsInitialized = false;
		mEditorTexts = null;
		mEditorSelection = null;
	}
	
	/**
	 * The handle builds a fresh, already initialized content object, so reading from it does not
	 * recurse.
	 */
	private void initialize() {
		EditorTextContent other = mHandle.getEditorTextContent();
		mEditorTexts = other.getEditorTexts();
		mEditorSelection = other.getEditorSelection();
		mIsInitialized = true;
	}

	public Word getCurrentWord() {
		return getMutableCurrentWord();
	}

	/**
	 * Words are split from the start text with document offsets, then the caret offset is the
	 * start text offset plus the index inside it, e.g. 40 + 3 = 43.
	 */
	private MutableWord getMutableCurrentWord() {
		EditorText startText = getEditorSelection().getStartText();
		int position = startText.getRange().getStart();
		List words = EditorTextUtils.getWords(startText.getText(), position, mHandle);
		return EditorTextUtils.getWordAtPosition(words, position + getEditorSelection().getIndexInStartText());
	}

}
