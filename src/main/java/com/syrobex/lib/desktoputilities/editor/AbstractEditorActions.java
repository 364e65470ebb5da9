package com.syrobex.lib.desktoputilities.editor;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Builds the actions used in the various editors to execute Editor functions. It also matches the
 * KeyStrokes to the Actions see {@link #buildShortcutKeyMap()}.
 *
 */
public abstract class AbstractEditorActions {

  public static final String LIST_ACTION = "List";
  public static final String SECTION_ACTION = "Section";
  public static final String SUB_SECTION_ACTION = "Subsection";
  public static final String ITALIC_ACTION = "Italic";
  public static final String UNDERLINE_ACTION = "Underline";
  public static final String BOLD_ACTION = "Bold";
  public static final String NEXT_SECTION_ACTION = "Next Section";
  public static final String PREVIOUS_SECTION_ACTION = "Previous Section";
  public static final String NEXT_FIELD_ACTION = "Next Field";
  public static final String PREVIOUS_FIELD_ACTION = "Previous Field";
  public static final String TABLE_ACTION = "Table";
  public static final String TEXT_SIZE_ACTION = "Text size";
  public static final String UNDO_ACTION = "Undo";
  public static final String REDO_ACTION = "Redo";
  public static final String ENABLE_SPELL_CHECK_ACTION = "Spell Checking";

  /**
   * Keys are the action name constants below and values are Swing Actions.
   */
  private final ImmutableMap mActionMap;
  /**
   * Maps a KeyStroke to the Action that the editor key listener will run.
   */
  private final ImmutableMap mShortcutKeyMap;
  private final Editor mEditor;

  public AbstractEditorActions(final Editor editor) {
    mEditor = editor;
    // buildActionMap must fill this map before the next line runs, because buildShortcutKeyMap
    // reads it through getAction; the subclass runs this before its own fields are set.
    mActionMap = ImmutableMap.builder().putAll(buildActionMap()).build();
    // ImmutableMap rejects null keys and values, so every shortcut action needs an accelerator
    // key.
    mShortcutKeyMap = ImmutableMap.builder().putAll(buildShortcutKeyMap()).build();
  }

  /**
   * Build the actions used to manipulate the editor.
   *
   * @return a Map of the actions.
   */
  public abstract Map buildActionMap();

  /**
   * Gets an Action from the Map for a given Key.
   *
   * @param actionKey the key in the ActionMap for a particular action.
   * @return the <code>Action</code> stored in the Map via key.
   */
  public Action getAction(final String actionKey) {
    // Returns null for a key that buildActionMap did not supply.
    return (Action) mActionMap.get(actionKey);
  }

  /**
   * Returns the internal Editor used by the Editor Actions. This is useful when
   * stateless Swing-Style actions are needed to interact with the state of the Editor.
   * Swing-Style actions is any class which extends {@link AbstractAction}.
   *
   * @return mEditor the iPro Editor.
   */
  public Editor getEditor() {
    return mEditor;
  }

  /**
   * Each of these factories returns a stateless runnable that calls one Editor method on the
   * editor it is passed.
   */
  public static EditorRunnable createRedoRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.redo();
      }
    };
  }

  public static EditorRunnable createUndoRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.undo();
      }
    };
  }

  public static EditorRunnable createNavigateToNextSectionRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.navigateToNextSection();
      }
    };
  }

  public static EditorRunnable createNavigateToPreviousSectionRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.navigateToPreviousSection();
      }
    };
  }

  public static EditorRunnable createNavigateToNextFieldRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.navigateToNextField();
      }
    };
  }

  public static EditorRunnable createNavigateToPreviousFieldRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.navigateToPreviousField();
      }
    };
  }

  public static EditorRunnable createToggleItalicRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.toggleItalic();
      }
    };
  }

  public static EditorRunnable createToggleListRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.toggleUnorderedList();
      }
    };
  }

  public static EditorRunnable createToggleSectionRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.toggleSection();
      }
    };
  }

  public static EditorRunnable createToggleSubSectionRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.toggleSubSection();
      }
    };
  }

  public static EditorRunnable createToggleUnderlineRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.toggleUnderline();
      }
    };
  }

  public static EditorRunnable createToggleBoldRunnable() {
    return new EditorRunnable() {

      @Override
      public void execute(final Editor editor) throws EditorException {
        editor.toggleBold();
      }
    };
  }

  /*
   * Relies on Actions stored in the actionMap.
   */
  public Map buildShortcutKeyMap() {
    final Map actions = Maps.newHashMap();

    // Only bold, underline and italic receive keyboard shortcuts here.
    final Collection actionsList = Arrays.asList(getAction(BOLD_ACTION),
                                                 getAction(UNDERLINE_ACTION),
                                                 getAction(ITALIC_ACTION));

    for (Iterator action = actionsList.iterator(); action.hasNext();) {
      final Action current = (Action) action.next();
      // Two actions with the same accelerator would leave only the last one in the map.
      actions.put((KeyStroke) current.getValue(Action.ACCELERATOR_KEY), current);
    }

    return actions;
  }

  public static Action buildEditorAction(final EditorRunnable runnable,
      final Editor editor, final ImageIcon icon, final String shortName,
      final KeyStroke acceleratorKey) {
    // The name is null so that buttons built from this action show only the icon.
    return new AbstractAction(null, icon) {
      {
        putValue(SHORT_DESCRIPTION, shortName);
        putValue(ACCELERATOR_KEY, acceleratorKey);
      }

      @Override
      public void actionPerformed(final ActionEvent actionEvent) {
        try {
          // The editor is captured when the action is built, not taken from the event, which may
          // be null.
          runnable.execute(editor);
        } catch (EditorException ex) {
          DebugUtilities.printException("Error while toggling " + shortName, ex);
        }
      }
    };
  }

  /**
   * Same as the overload above, with a long description added.
   */
  public static Action buildEditorAction(final EditorRunnable runnable,
      final Editor editor, final ImageIcon icon, final String shortName,
      final String longName, final KeyStroke acceleratorKey) {
    final Action action = buildEditorAction(runnable, editor, icon, shortName, acceleratorKey);
    action.putValue(Action.LONG_DESCRIPTION, longName);
    return action;
  }

  public ImmutableMap getShortcutMap() {
    return mShortcutKeyMap;
  }

  /**
   * Sets the enabled property on all of the Actions within the map. This is done as a
   * convenience so that single call can disable all actions instead of having to enable/disable
   * them all separately.
   *
   * @param enabled <code>true</code> if the action is enable.
   */
  public void setEnabledOnActionMap(final boolean enabled) {
    // Every registered action is affected, including ones that have no shortcut.
    for (Iterator iter = mActionMap.keySet().iterator(); iter.hasNext();) {
      final String key  =  (String) iter.next();
      final Action action = (Action) mActionMap.get(key);
      action.setEnabled(enabled);
    }
  }

  /**
   * One editor operation, so an Action can be built around it with buildEditorAction.
   */
  public interface EditorRunnable {

    /**
     * Executes the function on the editor.
     *
     * @param editor the editor to act on.
     * @throws EditorException in case there is an error executing the runnable.
     */
    void execute(Editor editor) throws EditorException;

  }
}
