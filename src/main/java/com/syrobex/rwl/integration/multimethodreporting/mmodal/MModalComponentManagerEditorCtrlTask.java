/*
 * Typed editor-control task. The default method casts the executor's untyped target to the editor
 * control interface and runs the typed overload.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.mmodal.anymodaleditctrl2.ICdsEditorCtrl;

public interface MModalComponentManagerEditorCtrlTask extends MultiModalTaskExecutorMultiModalTask {
	public Object execute(ICdsEditorCtrl editorCtrl) throws Exception;

	default Object execute(Object target) throws Exception {
		return execute((ICdsEditorCtrl) target);
	}
}
