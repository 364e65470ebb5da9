package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.syrobex.lib.desktoputilities.editor.EditorTextRange;

public interface Word extends EditorText {
	
	/**
	 * Null object for "no word": previous and next return itself, and the edit operations do
	 * nothing, so callers test against it by identity.
	 */
	MutableWord EMPTY_WORD = new MutableWord() {

		@Override
		public boolean isWordAtPosition(int position) {
			return false;
		}

		@Override
		public String getText() {
			return "";
		}

		@Override
		public void capitalize() {
			// do nothing
		}

		@Override
		public void replace(String newText) {
			// do nothing
		}

		@Override
		public void deleteContent() {
			// do nothing
		}

		@Override
		public void select() {
			// do nothing
		}

		@Override
		public TextType getType() {
			return TextType.Word;
		}

		@Override
		public EditorTextRange getRange() {
			return null;
		}

		@Override
		public char getCharacterAtIndex(int index) {
			return 0;
		}

		@Override
		public Word getPrevious() {
			return EMPTY_WORD;
		}

		@Override
		public EditorText getNext() {
			return EMPTY_WORD;
		}

		@Override
		public void setNext(EditorText next) {
			
		}

		@Override
		public int getIndex() {
			return -1;
		}
	};

	boolean isWordAtPosition(int position);

	/**
	 * Capitalizes the first letter of the word
	 */
	void capitalize();

	Word getPrevious();
	
	/**
	 * Sets the selection to the range of this word
	 */
	void select();

}
