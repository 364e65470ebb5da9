package com.syrobex.lib.desktoputilities.editor.htmleditor;

/**
 * Called after a key is released; it reports no result.
 */
public interface KeyUpEventHandler {

  /*
   * Must not throw. Any exceptions that could be thrown might result in the key never making it into the editor.
   */
  void handleKeyUp(EditorKeyEvent editorKeyEvent);
}
