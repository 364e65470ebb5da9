/*
 * Declares an editor paired with the Swing actions that drive it. EditorToolbarUtils reads the
 * formatting, list, section, undo, redo and spell-check actions from it to fill toolbars, and
 * setEnabled may fail with EditorException.
 */
package com.syrobex.lib.desktoputilities.editor;

import javax.swing.Action;

public interface EditorWrapper
{
   Editor getEditor();

   void setEnabled(boolean enabled) throws EditorException;

   Action getBoldAction();

   Action getItalicAction();

   Action getUnderlineAction();

   Action getListAction();

   Action getAddSectionAction();

   Action getAddSubSectionAction();

   Action getTableAction();

   Action getPreviousFieldAction();

   Action getNextFieldAction();

   Action getPreviousSectionAction();

   Action getNextSectionAction();

   Action getTextSizeAction();

   Action getUndoAction();

   Action getRedoAction();

   Action getEnableAutoSpellCheckAction();
}
