package com.syrobex.lib.desktoputilities.editor;

import javax.swing.JComponent;

/**
 * Controls access to the iPro editor and its components.
 *
 *
 */
public interface EditorPanel {

  /**
   * @return The Swing component representing the complete editor.
   */
  JComponent getComponent();

  /**
   * Moves focus into the editor itself, not the outer panel.
   */
  void requestFocusInEditor();

  Editor getEditor();

  /**
   * Builds the toolbar that DefaultEditorPanelFactory places above the editor.
   */
  public interface ToolbarFactory {

    JComponent createToolbar(EditorWrapper editorWrapper);

  }
}
