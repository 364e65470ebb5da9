/*
 * Callbacks an editor sends for key strokes, cursor moves, context menu clicks, pastes and content
 * edits.
 */
package com.syrobex.lib.desktoputilities.editor;

import javax.swing.KeyStroke;

public interface EditorListener {

  void keyPressed(KeyStroke keyStroke);

  void cursorMoved();

  void onContextMenuItemClicked(String id);

  void onAfterPaste(TextRange pastedRange);

  void onContentChanged();
}
