/*
 * Places an editor's component under its toolbar in a BorderLayout panel, optionally inside a
 * BoxUIDecorator with the default box colors, and returns it as a DefaultEditorPanel. The panel
 * overrides setEnabled so that one call reaches the panel, its toolbar and the editor.
 */
package com.syrobex.lib.desktoputilities.editor;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.BoxUIDecorator;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Default implementation that builds a panel with a toolbar above the editor. It also controls the
 * setEnabled method on the editor and the toolbar.
 *
 */
public class DefaultEditorPanelFactory implements EditorPanelFactory {

  private final EditorPanel.ToolbarFactory mToolbarFactory;

  public DefaultEditorPanelFactory(final EditorPanel.ToolbarFactory toolbarFactory) {
    mToolbarFactory = toolbarFactory;
  }

  @Override
  public EditorPanel buildEditorPanel(final EditorWrapper wrapper) {
    // Only this instance entry point checks that it runs on the event dispatch thread; the static
    // builders do not.
    EventQueueUtilities.ensureEventDispatcherThread();
    return buildEditorPanel(wrapper, mToolbarFactory);
  }

  public static EditorPanel buildEditorPanel(final EditorWrapper editorWrapper,
      final EditorPanel.ToolbarFactory toolbarFactory) {
    final JPanel panel = buildPanel(editorWrapper, toolbarFactory);
    return new DefaultEditorPanel(editorWrapper.getEditor(), panel);
  }

  public static EditorPanel buildDecoratedEditorPanel(final EditorWrapper editorWrapper,
      final EditorPanel.ToolbarFactory toolbarFactory) {
    final JPanel panel = buildPanel(editorWrapper, toolbarFactory);
    // The decorator passes setEnabled on to the inner panel, so the toolbar and editor follow the
    // outer box.
    final BoxUIDecorator decoratedPanel = new BoxUIDecorator(panel, null, DEFAULT_BOX_SCHEME) {
      @Override
      public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        panel.setEnabled(enabled);
      }
    };
    return new DefaultEditorPanel(editorWrapper.getEditor(), decoratedPanel);
  }

  private static JPanel buildPanel(final EditorWrapper editorWrapper,
                                   final EditorPanel.ToolbarFactory toolbarFactory) {
    final JComponent toolbar = toolbarFactory.createToolbar(editorWrapper);
    final Component editorComponent = editorWrapper.getEditor().getComponent();

    final JPanel panel = new JPanel(new BorderLayout()) {
      @Override
      public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        toolbar.setEnabled(enabled);

        // An editor failure is logged, not rethrown, because this override of Component.setEnabled
        // cannot throw a checked exception; the panel and toolbar keep the new state.
        try {
          editorWrapper.getEditor().setEnabled(enabled);
        } catch (EditorException e) {
          DebugUtilities.printException("Exception on Editor setEnable(" + enabled + "): ", e);
        }
      }
    };

    panel.add(toolbar, BorderLayout.NORTH);
    // Adding the editor component here takes it out of any container it was in, since a Swing
    // component has only one parent.
    panel.add(editorComponent, BorderLayout.CENTER);
    return panel;
  }
}
