/*
 * Adds operations that change a word's text in the editor document.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

public interface MutableWord extends Word {

	void replace(String newText);

	void deleteContent();

}
