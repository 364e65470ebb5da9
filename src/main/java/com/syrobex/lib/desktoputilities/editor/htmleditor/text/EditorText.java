/*
 * Defines a chunk of the editor's content with a type, its text, an offset range and an index,
 * linked to its neighbours in a doubly linked chain. NULL_TEXT stands in for a missing neighbour
 * at either end, so the chain holds no nulls.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.syrobex.lib.desktoputilities.editor.EditorTextRange;

/**
 * Represents a chunk of text in the html editor html content.
 * All of it, with or without formatting.
 * 
 * 
 */
public interface EditorText {
	/**
	 * Sentinel for "no neighbour". Its setNext ignores the call, so a new text can always register
	 * with its predecessor even when there is none. Its range is null and its index is -1.
	 */
	EditorText NULL_TEXT = new EditorText() {
		
		@Override
		public TextType getType() {
			return TextType.Unknown;
		}
		
		@Override
		public String getText() {
			return "";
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
		public EditorText getPrevious() {
			return NULL_TEXT;
		}
		
		@Override
		public EditorText getNext() {
			return NULL_TEXT;
		}

		@Override
		public void setNext(EditorText next) {
			// do nothing.
		}

		@Override
		public int getIndex() {
			return -1;
		}
	};

	TextType getType();

	String getText();
	
	EditorTextRange getRange();

	char getCharacterAtIndex(int index);
	
	EditorText getPrevious();
	
	EditorText getNext();

	void setNext(EditorText next);

	int getIndex();
}
