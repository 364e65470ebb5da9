/*
 * Static helpers that build the report editor's toolbar and move both the editor and the field
 * panel to a chosen field. The toolbar is filled in a fixed order: base editor controls, then the
 * quick text control, then the field control after a separator, then undo and redo. The buttons
 * appear in that sequence.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorToolbarUtils;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.desktoputilities.editor.ToolBar;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextControl;
import com.syrobex.lib.preferences.NullPreferenceNodeInterface;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext.QuickTextFieldEditorPanel;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodField;

public class ReportEditorUtils {

	private ReportEditorUtils() {
	}

	/**
	 * Builds the base toolbar with a NullPreferenceNodeInterface instead of a real preference
	 * node, passes false for its last flag, and then appends the extra controls.
	 */
	public static ToolBar createConfiguredToolBar(final EditorWrapper editorWrapper, final QuickTextControl quickTextControl,
			final EditorFieldControl editorFieldControl, final boolean showToolbarText) {
		final ToolBar toolBar = EditorToolbarUtils.createConfiguredToolBar(editorWrapper, new NullPreferenceNodeInterface(),
				showToolbarText, false);
		EditorToolbarUtils.addQuickTextControl(quickTextControl, toolBar);
		addFieldControl(editorFieldControl, toolBar);
		EditorToolbarUtils.addUndoRedo(toolBar, editorWrapper);
		return toolBar;
	}

	private static void addFieldControl(final EditorFieldControl editorFieldControl, final ToolBar toolBar) {
		toolBar.addSeparator();
		toolBar.addComponent(editorFieldControl.getComponent());
	}

	/**
	 * Selects the range in the editor first, then gives the same range and field to the panel. The
	 * panel stores that range as the target its later doneEditing call replaces, so both arguments
	 * must describe the same field.
	 */
	public static void selectField(final MultiMethodField selectedField, final TextRange range, final EditorWrapper editorWrapper,
			final QuickTextFieldEditorPanel fieldEditorPanel) throws EditorException {
		editorWrapper.getEditor().selectRange(range);
		fieldEditorPanel.fieldSelected(range, selectedField);
	}
}
