/*
 * Fans each editor event out to every registered listener on the Swing event thread. Each callback
 * queues one task with SwingUtilities.invokeLater, so the caller returns at once and listeners run
 * later in posting order. Registration can change at any time because the list is copy-on-write.
 * The class is itself an EditorListener, so it can be passed to an event source as one listener.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.TextRange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EditorListeners implements EditorListener {

  /**
   * Copy-on-write, so a listener added or removed during dispatch doesn't break a running loop.
   * Each queued task walks the list as it stands when the task runs, not when the event was
   * posted.
   */
  private final List mEditorListeners = new CopyOnWriteArrayList();

  public void addListener(EditorListener listener) {
    mEditorListeners.add(listener);
  }

  public void removeListener(EditorListener listener) {
    mEditorListeners.remove(listener);
  }

  public void clearListeners() {
    mEditorListeners.clear();
  }

  @Override
  public void keyPressed(final KeyStroke keyStroke) {
    // Parameters are final so the queued task can capture them. A listener that throws stops the
    // rest of that loop, because nothing here catches exceptions.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (Object mEditorListener : mEditorListeners) {
          ((EditorListener) mEditorListener).keyPressed(keyStroke);
        }
      }
    });
  }

  @Override
  public void cursorMoved() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (Object mEditorListener : mEditorListeners) {
          ((EditorListener) mEditorListener).cursorMoved();
        }
      }
    });
  }

  @Override
  public void onContextMenuItemClicked(final String menuItemString) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (Object mEditorListener : mEditorListeners) {
          ((EditorListener) mEditorListener).onContextMenuItemClicked(menuItemString);
        }
      }
    });
  }

  @Override
  public void onAfterPaste(final TextRange textRange) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (Object mEditorListener : mEditorListeners) {
          ((EditorListener) mEditorListener).onAfterPaste(textRange);
        }
      }
    });
  }

  @Override
  public void onContentChanged() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (Object mEditorListener : mEditorListeners) {
          ((EditorListener) mEditorListener).onContentChanged();
        }
      }
    });
  }
}
