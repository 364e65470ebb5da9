/*
 * Declares one callback that receives each key-down EditorKeyEvent and returns a boolean result.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

public interface KeyDownEventHandler {

  public boolean handleKeyDown(EditorKeyEvent editorKeyEvent);
}
