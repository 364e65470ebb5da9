package com.syrobex.lib.desktoputilities.quicktext.gui;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTable;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;

import java.awt.Component;
import java.util.Set;

/**
 * Supplies the parts of the quick text manager that depend on the host application: the table, the
 * editor setup, the post-save and post-delete tasks, and error handling.
 */
public interface QuickTextManagerFactory {
	
	/**
	 * Build a {@link QuickTextEditorHeader}.
	 * @param quickText The quickText associated with the header.
	 * @param listener The {@link QuickTextEditorHeader.HeaderListener} to be notified of
	 * header attribute changes.
	 * @return An instance of {@link QuickTextEditorHeader}.
	 */
	QuickTextEditorHeader buildQuickTextEditorHeader(QuickText quickText, QuickTextEditorHeader.HeaderListener listener);
	
	SimpleNamedTask getAfterSaveAction();
	
	SimpleNamedTask getAfterDeleteAction();
	
	QuickTextTable createQuickTextTable(Set quickTexts);
	
	TaskExceptionHandler createTaskExceptionHandler(Component parentComponent);

	void initializeEditor(Editor editorWrapper, QuickText quickText) throws EditorException;
}
