package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

/**
 * Work done on the word at the caret.
 */
public interface CurrentWordTask {

	/**
	 * @return true if the task changed the word or the text around it
	 */
	boolean doWithCurrentWord(MutableWord currentWord);
}
