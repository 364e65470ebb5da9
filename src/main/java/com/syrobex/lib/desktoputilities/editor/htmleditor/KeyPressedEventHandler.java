/*
 * Declares one callback that receives each key-pressed EditorKeyEvent and returns a boolean
 * result.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

public interface KeyPressedEventHandler {

  boolean handleKeyPressed(EditorKeyEvent editorKeyEvent);
}
