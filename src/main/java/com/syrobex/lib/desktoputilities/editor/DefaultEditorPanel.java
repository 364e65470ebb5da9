/*
 * Pairs an editor with the component that shows it, which may be a larger panel around it; focus
 * requests go to the editor's own component, not the outer one.
 */
package com.syrobex.lib.desktoputilities.editor;

import javax.swing.JComponent;

public final class DefaultEditorPanel implements EditorPanel {

  private final JComponent mEditorComponent;
  private Editor mEditor;

  public DefaultEditorPanel(final Editor editor, final JComponent editorComponent) {
    mEditor = editor;
    mEditorComponent = editorComponent;
  }

  @Override
  public JComponent getComponent() {
    return mEditorComponent;
  }

  @Override
  public void requestFocusInEditor() {
    mEditor.getComponent().requestFocusInWindow();
  }

  @Override
  public Editor getEditor() {
    return mEditor;
  }
}
