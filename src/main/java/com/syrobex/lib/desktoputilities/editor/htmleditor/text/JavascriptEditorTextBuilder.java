/*
 * Builds the text model from values delivered by the JavaScript side of the editor, converting
 * absolute document offsets into positions inside individual texts.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

import com.syrobex.lib.desktoputilities.editor.EditorTextRange;
import com.syrobex.lib.desktoputilities.editor.htmleditor.JavascriptHandle;

import java.util.List;

public class JavascriptEditorTextBuilder implements EditorTextBuilder {
	
	private final JavascriptHandle mJavaScriptHandle;
	
	public JavascriptEditorTextBuilder(JavascriptHandle handle) {
		mJavaScriptHandle = handle;
	}
	
	@Override
	public Selection buildSelection(EditorText startText, int startOffset, EditorText endText, int endOffset) {
		// A missing start or end text yields a null selection instead of an exception.
		if (startText == null || endText == null)
			return null;
		// Offsets are absolute, so subtracting the text's start gives the index inside it. For
		// example, offset 17 in a text starting at 12 is index 5.
		int indexInStartText = startOffset - startText.getRange().getStart();
		int indexInEndText = endOffset - endText.getRange().getStart();
		return new Selection(indexInStartText, startText, indexInEndText, endText);
	}
	
	@Override
	public EditorText buildText(String type, int startOffset, String text, EditorText previousText, int index) {
		// The range end is the offset of the last character: "hello" at 12 spans 12–16. Math.max
		// keeps empty text at 12–12 instead of 12–11.
		int endOffset = startOffset + Math.max(text.length() - 1, 0);
		EditorTextRange range = new EditorTextRange(startOffset, endOffset);
		return new EditorTextImpl(TextType.typeForString(type), text, range, previousText, index);
	}

	@Override
	public EditorTextContent buildTextContent(Object wordObjects, Selection selection) {
		// The JavaScript array becomes an immutable list; a null array gives an empty content
		// list.
		List editorTexts = EditorTextUtils.getListFromJavascriptArray(wordObjects);
		return new EditorTextContent(editorTexts, selection, mJavaScriptHandle);
	}

}
