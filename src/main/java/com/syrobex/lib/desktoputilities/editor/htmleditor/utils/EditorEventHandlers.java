package com.syrobex.lib.desktoputilities.editor.htmleditor.utils;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditorKeyEvent;
import com.syrobex.lib.desktoputilities.editor.htmleditor.JavascriptHandle;
import com.syrobex.lib.desktoputilities.editor.htmleditor.KeyDownEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.KeyUpEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.WordTypedEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.CurrentWordTask;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorTextContent;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorTextUtils;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.MutableWord;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.Word;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;

/**
 * The editor's handlers of typed words and keys: spell checking, quick text shortcuts and
 * automatic capitals.
 */
public class EditorEventHandlers {

  /** Windows virtual key codes of the keys that delete a character. */
  private static final int BACK_SPACE_KEY_CODE = 8;
  private static final int DELETE_KEY_CODE = 46;

  private EditorEventHandlers() {
  }

  /**
   * Checks the spelling as soon as a word is finished.
   */
  public static WordTypedEventHandler createSpellingCheckHandler(final JavascriptHandle javascriptHandle) {
    return new WordTypedEventHandler() {
      @Override
      public void handleWordTyped(Word typedWord) {
        // The whole document is checked, not only the word just typed.
        javascriptHandle.checkDocumentSpelling();
      }
    };
  }

  /**
   * Takes the misspelled mark off a word a character is deleted from; the next check marks it
   * again if it is still misspelled.
   */
  public static KeyUpEventHandler createCharacterDeletedEventHandler(final JavascriptHandle javascriptHandle) {
    return new KeyUpEventHandler() {
      @Override
      public void handleKeyUp(EditorKeyEvent editorKeyEvent) {
        // This handler runs on key up, so the character is already gone when the mark is removed.
        if (editorKeyEvent.getKeyCode() == BACK_SPACE_KEY_CODE || editorKeyEvent.getKeyCode() == DELETE_KEY_CODE) {
          javascriptHandle.removeMisspelledTagInCurrentNode();
        }
      }
    };
  }

  /**
   * A white space typed after a quick text's shortcut replaces the shortcut with the quick text.
   */
  public static KeyDownEventHandler createInsertQuickTextKeyHandler(final ShortcutQuickTextProvider shortcutQuickTextProvider,
      final JavascriptHandle javascriptHandle, final EditorListener editorListener) {
    return new KeyDownEventHandler() {
      @Override
      public boolean handleKeyDown(EditorKeyEvent editorKeyEvent) {
        // Only white space can end a shortcut, so any other key passes through unchanged.
        if (!Character.isWhitespace(editorKeyEvent.getCharacter())) {
          return true;
        }
        EditorTextContent textContent = javascriptHandle.getEditorTextContent();
        // Without a selection there is no current word to look up.
        if (textContent.getEditorSelection() == null) {
          return true;
        }
        // This handler runs on key down, so the current word is still the shortcut, without the
        // white space.
        final QuickText quickText = shortcutQuickTextProvider.getQuickText(textContent.getCurrentWord().getText());
        if (quickText == null) {
          return true;
        }
        textContent.executeCurrentWordTask(new CurrentWordTask() {
          @Override
          public boolean doWithCurrentWord(MutableWord currentWord) {
            currentWord.replace(quickText.getContent());
            return true;
          }
        });
        // Listeners are told explicitly, because the replacement changes the content.
        editorListener.onContentChanged();
        return true;
      }
    };
  }

  /**
   * Gives a capital to a word that begins a sentence.
   */
  public static WordTypedEventHandler createAutoFormatHandler() {
    return new WordTypedEventHandler() {
      @Override
      public void handleWordTyped(Word typedWord) {
        // Words that don't begin a sentence are left as typed.
        if (EditorTextUtils.needsCapitalization(typedWord)) {
          typedWord.capitalize();
        }
      }
    };
  }
}
