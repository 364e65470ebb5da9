package com.syrobex.lib.desktoputilities.editor;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Default concrete implementation of the EditorWrapper, that binds
 * the given Actions to the Editor.
 *
 */
public class DefaultEditorWrapper implements EditorWrapper {

  private final AbstractEditorActions mEditorActions;

  private final Editor mEditor;

  public DefaultEditorWrapper(final Editor editor, final AbstractEditorActions editorActions) {
    mEditor = editor;
    mEditorActions = editorActions;
    // Create and attach an EditorListener to bind any key shortcuts.
    EditorListener keyListener = createEditorListener();
    mEditor.addEditorListener(keyListener);
  }

  @Override
  public Editor getEditor() {
    return mEditor;
  }

  @Override
  public void setEnabled(final boolean enabled) throws EditorException {
    // Set the rich-text component state.
    mEditor.setEnabled(enabled);

    // Then the Actions.
    mEditorActions.setEnabledOnActionMap(enabled);
  }

  @Override
  public Action getBoldAction() {
    return mEditorActions.getAction(AbstractEditorActions.BOLD_ACTION);
  }

  @Override
  public Action getItalicAction() {
    return mEditorActions.getAction(AbstractEditorActions.ITALIC_ACTION);
  }

  @Override
  public Action getUnderlineAction() {
    return mEditorActions.getAction(AbstractEditorActions.UNDERLINE_ACTION);
  }

  @Override
  public Action getListAction() {
    return mEditorActions.getAction(AbstractEditorActions.LIST_ACTION);
  }

  @Override
  public Action getAddSectionAction() {
    return mEditorActions.getAction(AbstractEditorActions.SECTION_ACTION);
  }

  @Override
  public Action getAddSubSectionAction() {
    return mEditorActions.getAction(AbstractEditorActions.SUB_SECTION_ACTION);
  }

  @Override
  public Action getTableAction() {
    return mEditorActions.getAction(AbstractEditorActions.TABLE_ACTION);
  }

  @Override
  public Action getPreviousFieldAction() {
    return mEditorActions.getAction(AbstractEditorActions.PREVIOUS_FIELD_ACTION);
  }

  @Override
  public Action getNextFieldAction() {
    return mEditorActions.getAction(AbstractEditorActions.NEXT_FIELD_ACTION);
  }

  @Override
  public Action getPreviousSectionAction() {
    return mEditorActions.getAction(AbstractEditorActions.PREVIOUS_SECTION_ACTION);
  }

  @Override
  public Action getNextSectionAction() {
    return mEditorActions.getAction(AbstractEditorActions.NEXT_SECTION_ACTION);
  }

  @Override
  public Action getTextSizeAction() {
    return mEditorActions.getAction(AbstractEditorActions.TEXT_SIZE_ACTION);
  }

  @Override
  public Action getUndoAction() {
    return mEditorActions.getAction(AbstractEditorActions.UNDO_ACTION);
  }

  @Override
  public Action getRedoAction() {
    return mEditorActions.getAction(AbstractEditorActions.REDO_ACTION);
  }

  @Override
  public Action getEnableAutoSpellCheckAction() {
    return mEditorActions.getAction(AbstractEditorActions.ENABLE_SPELL_CHECK_ACTION);
  }

  /**
   * Creates and returns a EditorListener that extends EditorListenerAdapter.
   *
   * @return the new EditorListener.
   */
  private EditorListener createEditorListener() {
    return new EditorListenerAdapter() {
      @Override
      public void keyPressed(final KeyStroke e) {
        // Actions drive Swing, so they must run on the event dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();
        // Keys with no shortcut give null, which executeAction ignores.
        executeAction((Action) mEditorActions.getShortcutMap().get(e));
      }
    };
  }

  /**
   * Executes the given action.
   */
  private void executeAction(final Action action) {
    if (action == null) {
      return;
    }
    // A null event is passed; the actions from buildEditorAction do not read it.
    action.actionPerformed(null);
  }

  /**
   * Generates an editor wrapper with default editor actions.
   *
   * @param editor The editor that will be used by the wrapped actions
   * @param editorActions The editor actions for the given editor.
   * @return An editor wrapper with default editor actions.
   */
  public static EditorWrapper createEditorWrapper(final Editor editor, final AbstractEditorActions editorActions) {
    return new DefaultEditorWrapper(editor, editorActions);
  }

  /**
   * A text size as a percentage of the normal size.
   */
  public static class TextSize {

    private final int mPercentage;

    public TextSize(final int percentage) {
      mPercentage = percentage;
    }

    public int getPercentage() {
      return mPercentage;
    }

    public String getDisplayString() {
      return mPercentage + "%";
    }
  }

  /**
   * The event a text size action receives; it carries the size chosen.
   */
  public abstract static class TextSizeEvent extends ActionEvent {

    public TextSizeEvent(final Object source, final int id, final String command) {
      super(source, id, command);
    }

    public abstract TextSize getTextSize();
  }
}
