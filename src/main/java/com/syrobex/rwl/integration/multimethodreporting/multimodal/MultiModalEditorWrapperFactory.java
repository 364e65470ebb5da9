/*
 * Creates editor wrappers around an editor built on the component manager's task executor. Each
 * editor is paired with an EditorActions bound to that same instance, so the actions drive the
 * wrapped control. Communication failures while building the control become EditorException,
 * keeping the original cause.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.MultiModalEditor;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.MultiModalEditorUtils;

public class MultiModalEditorWrapperFactory implements EditorWrapperFactory {

	private MModalComponentManager mMultiModalManager;

	public MultiModalEditorWrapperFactory(MModalComponentManager multiModalManager) {
		mMultiModalManager = multiModalManager;
	}

	public EditorWrapper createEditorWrapper() throws EditorException {
		try {
			// Each call builds a new editor; nothing is cached between calls.
			MultiModalEditor editor = MultiModalEditorUtils.createMultiModalEditor(mMultiModalManager.getMultiModalTaskExecutor());
			return DefaultEditorWrapper.createEditorWrapper(editor, new EditorActions(editor));
		} catch (MultiModalCommunicationException ex) {
			throw new EditorException("Unable to create the M*Modal editor control.", ex);
		}
	}
}
