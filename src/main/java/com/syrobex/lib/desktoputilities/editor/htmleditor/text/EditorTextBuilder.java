/*
 * Factory for the editor's text model: texts linked to a predecessor, selections spanning two
 * texts, and the content that bundles texts with a selection.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.text;

/**
 * Builds {@link EditorText}s, {@link Selection}s and {@link EditorTextContent}s.
 * 
 * 
 */
public interface EditorTextBuilder {

	EditorText buildText(String type, int focusOffset, String text, EditorText previousEditorText, int index);

	Selection buildSelection(EditorText startText, int startOffset, EditorText endText, int endOffset);

	EditorTextContent buildTextContent(Object wordObjects, Selection selection);

}
