/*
 * Produces editor wrappers around plain text editors. Each call makes a new TextEditor and pairs
 * it with EditorActions built on that same editor.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.editor.TextEditor;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.EditorActions;

public class TextEditorWrapperFactory implements EditorWrapperFactory {

	public EditorWrapper createEditorWrapper() {
		TextEditor editor = new TextEditor();
		// Both arguments share the one editor instance created above.
		return DefaultEditorWrapper.createEditorWrapper(editor, new EditorActions(editor));
	}
}
