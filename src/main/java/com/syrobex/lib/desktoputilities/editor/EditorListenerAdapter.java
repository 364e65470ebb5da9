/*
 * Every EditorListener callback is a no-op, so a subclass overrides only what it needs, as the
 * shortcut listener does with keyPressed.
 */
package com.syrobex.lib.desktoputilities.editor;

import javax.swing.KeyStroke;

public class EditorListenerAdapter  implements EditorListener {

  @Override
  public void keyPressed(final KeyStroke keyStroke) {
  }

  @Override
  public void cursorMoved() {
  }

  @Override
  public void onContextMenuItemClicked(final String id) {
  }

  @Override
  public void onAfterPaste(final TextRange pastedRange) {
  }

  @Override
  public void onContentChanged() {
  }

}
