/*
 * Routes the editor's key events through three ordered handler chains and a fourth chain for
 * completed words, all built in the constructor. For key down and key press, handlers run in list
 * order until one returns false; that result tells the caller whether the default behaviour should
 * still run. Key up always runs every handler. One content-change tracker sits in both the
 * key-down and key-up chains: it records on key down whether the key changes content, and on key
 * up it reports the change. createKeyEvent turns raw string and number fields into an
 * EditorKeyEvent carrying a JavaFX event type.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.utils;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditorCommand;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditorKeyEvent;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditorKeyEventUtils;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditorKeyListener;
import com.syrobex.lib.desktoputilities.editor.htmleditor.JavascriptHandle;
import com.syrobex.lib.desktoputilities.editor.htmleditor.KeyDownEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.KeyPressedEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.KeyUpEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.WordTypedEventHandler;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorText;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorTextContent;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.Selection;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.TextType;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.Word;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.Iterator;
import java.util.List;

import javafx.event.EventType;
import javafx.scene.input.KeyEvent;

/**
 * Automatically notifies listeners of changes to the content.
 */
public class HtmlEditorContentListener implements EditorKeyListener {
  /**
   * The three raw event-type names that getEventType accepts. The match is case-sensitive.
   */
  private static final String UP_EVENT_TYPE = "up";
  private static final String PRESS_EVENT_TYPE = "press";
  private static final String DOWN_EVENT_TYPE = "down";
  
  /**
   * Handlers run in insertion order, so the order of adds in the constructor decides which
   * handlers a blocking handler cuts off. The lists are raw and are cast to the matching handler
   * interface when read.
   */
  private final List mKeyDownEventHandlers = Lists.newLinkedList();
  private final List mKeyPressedHandlers = Lists.newLinkedList();
  private final List mKeyUpEventHandlers = Lists.newLinkedList();
  private final List mWordTypedEventHandlers = Lists.newLinkedList();
  
  public HtmlEditorContentListener(ShortcutQuickTextProvider shortcutQuickTextProvider, JavascriptHandle javascriptHandle, EditorListener editorListener, boolean allowEditingSections) {
    // The same instance goes into both the key-down and key-up lists, so the flag it sets on key
    // down is still there for key up.
    _ContentChangedEventListener contentChangedEventListener = new _ContentChangedEventListener(editorListener);
    
    // Added first, so it runs even when a later handler blocks the key.
    mKeyDownEventHandlers.add(createAddParagraphTagKeyDownHandler(javascriptHandle));
    // The section guard goes in only when sections may not be edited. When it blocks a key, the
    // content tracker and quick-text handler after it are never called for that key, and no
    // content change is reported.
    if(allowEditingSections == false) {
      mKeyDownEventHandlers.add(createAllowEditOnKeyDownEventHandler(javascriptHandle));
    }
    mKeyDownEventHandlers.add(contentChangedEventListener);
    // Last in the chain, so it only sees keys that every earlier handler let through.
    mKeyDownEventHandlers.add(EditorEventHandlers.createInsertQuickTextKeyHandler(shortcutQuickTextProvider, javascriptHandle, editorListener));
    
    // This is the only press handler, and it always returns true, so keyPress never blocks typing.
    mKeyPressedHandlers.add(createWordTypedKeyPressHandler(javascriptHandle));
    
    mKeyUpEventHandlers.add(contentChangedEventListener);
    // Added after the content tracker, so onContentChanged fires before a paste's paragraph
    // wrapper is removed.
    mKeyUpEventHandlers.add(createRemoveUnecessaryParagraphTagHandler(javascriptHandle));
    
    // Auto-format always runs before any handler added later through addWordTypedHandler.
    mWordTypedEventHandlers.add(EditorEventHandlers.createAutoFormatHandler());
  }
  
  /**
   * Duplicates are allowed; a handler added twice is called twice per word.
   */
  public void addWordTypedHandler(WordTypedEventHandler handler) {
    mWordTypedEventHandlers.add(handler);
  }
  
  /**
   * List.remove drops only the first equal entry.
   */
  public void removeWordTypedHandler(WordTypedEventHandler handler) {
    mWordTypedEventHandlers.remove(handler);
  }
  
  public void addKeyUpHandler(KeyUpEventHandler handler) {
    mKeyUpEventHandlers.add(handler);
  }
  
  public void removeKeyUpHandler(KeyUpEventHandler handler) {
    mKeyUpEventHandlers.remove(handler);
  }
  
  @Override
  public boolean keyDown(EditorKeyEvent keyEvent) {
    // A handler returning false ends the loop. Example: with handlers [A→true, B→false, C], C is
    // never called and the method returns false.
    boolean invokeDefaultBehavior = true;
    Iterator it = mKeyDownEventHandlers.iterator();
    
    while(it.hasNext() && invokeDefaultBehavior) {
      KeyDownEventHandler handler = (KeyDownEventHandler)it.next();
      // Because the loop only continues while the flag is true, the AND here works the same as a
      // plain assignment.
      invokeDefaultBehavior &= handler.handleKeyDown(keyEvent);
    }
    
    return invokeDefaultBehavior;
  }

  @Override
  public boolean keyPress(EditorKeyEvent keyEvent) {
    boolean invokeDefaultBehavior = true;
    Iterator it = mKeyPressedHandlers.iterator();
    
    while(it.hasNext() && invokeDefaultBehavior) {
      KeyPressedEventHandler handler = (KeyPressedEventHandler)it.next();
      invokeDefaultBehavior &= handler.handleKeyPressed(keyEvent);
    }
    
    return invokeDefaultBehavior;
  }

  @Override
  public void keyUp(EditorKeyEvent keyEvent) {
    // Every key-up handler runs, because key up has no default behaviour to cancel.
    Iterator it = mKeyUpEventHandlers.iterator();
    
    while(it.hasNext()) {
      KeyUpEventHandler handler = (KeyUpEventHandler)it.next();
      handler.handleKeyUp(keyEvent);
    }
  }

  /**
   * The handler is an inner instance so that it can read the word-typed list, which later add and
   * remove calls change.
   */
  private KeyPressedEventHandler createWordTypedKeyPressHandler(final JavascriptHandle javascriptHandle) {
    return new KeyPressedEventHandler() {
      
      @Override
      public boolean handleKeyPressed(EditorKeyEvent keyEvent) {
        // Any other text type, such as Section, leaves without notifying anyone.
        TextType textType = javascriptHandle.getCurrentTextType();
        //the word typed event will only be fired when in a paragraph or a bullet list (never a section for example)
        if(TextType.Paragraph != textType && TextType.BulletList != textType) {
          return true;
        }

        EditorTextContent textContent = javascriptHandle.getEditorTextContent();
        // Without a selection there is no caret, so wasAWordTyped could not read the caret index.
        if(null == textContent.getEditorSelection()) {
          return true;
        }
        
        if(!wasAWordTyped(keyEvent, textContent)) {
          return true;
        }

        // Each word-typed handler receives the same Word object, in list order.
        Word lastWord = textContent.getCurrentWord();
        Iterator it = mWordTypedEventHandlers.iterator();
        while(it.hasNext()) {
          WordTypedEventHandler handler = (WordTypedEventHandler)it.next();
          handler.handleWordTyped(lastWord);
        }
        
        return true;
      }

    };
  }
  
  /**
   * A word counts as finished when whitespace is typed right after a non-whitespace character.
   * Example: in "abc" with the caret at 3, typing a space checks index 2 ('c') and returns true. A
   * second space at index 4 finds ' ' at index 3 and returns false.
   */
  private static boolean wasAWordTyped(EditorKeyEvent keyEvent, EditorTextContent textContent) {
    if(!Character.isWhitespace(keyEvent.getCharacter())) {
      return false;
    }
    
    final int indexInText = textContent.getEditorSelection().getIndexInStartText();
    // At index 0 there is no earlier character, and the check also keeps index - 1 from going
    // negative below.
    if(0 == indexInText) {
      return false;
    }
   
    EditorText textBeforeCaret = textContent.getEditorSelection().getStartText();
    boolean isThePreviousCharJustWhiteSpace = Character.isWhitespace(textBeforeCaret.getCharacterAtIndex(indexInText - 1));
    if(isThePreviousCharJustWhiteSpace) {
      return false;
    }
    
    DebugUtilities.printDebug("Word was typed");
    return true;
  }
  
  /**
   * Remembers whether the latest key down could change content and turns that into one
   * onContentChanged call on the next key up. Auto-repeated key downs before a single key up still
   * produce only one notification.
   */
  private static class _ContentChangedEventListener implements KeyDownEventHandler, KeyUpEventHandler {
    
    private final EditorListener mEditorListener;
    private boolean mIsMutableKeyDown;
    
    private _ContentChangedEventListener(EditorListener editorListener) {
      mEditorListener = editorListener;
    }
    
    @Override
    public boolean handleKeyDown(EditorKeyEvent keyEvent) {
      // Overwritten by every key down that reaches this handler.
      mIsMutableKeyDown = EditorKeyEventUtils.isMutableKeyEvent(keyEvent);
      return true;
    }
    
    @Override
    public void handleKeyUp(EditorKeyEvent keyEvent) {
      if(mIsMutableKeyDown) {
        mEditorListener.onContentChanged();  
      }
      
      // Reset so that a key up with no matching mutable key down never reports a change.
      mIsMutableKeyDown = false;
    }
    
  };
  
  /*
   * This prevents edits to sections.
   */ 
  private static KeyDownEventHandler createAllowEditOnKeyDownEventHandler(final JavascriptHandle javascriptHandle) {
    // Checks run in this order: trim the selection for single mutating keystrokes, block mutating
    // keys inside a section, then block Delete or Backspace that would merge text into a section
    // boundary. Navigation keys pass through.
    return new KeyDownEventHandler() {
      @Override
      public boolean handleKeyDown(EditorKeyEvent keyEvent) {
        if(EditorKeyEventUtils.isMutableSingleKeyStroke(keyEvent)) {
          // Trimming happens before the section checks, so those checks see the trimmed selection.
          javascriptHandle.trimSelection();
        }
        
        if (TextType.Section == javascriptHandle.getCurrentTextType()) {
          boolean isMutableKey = EditorKeyEventUtils.isMutableKeyEvent(keyEvent);
          if(isMutableKey) {
            String sectionCannotBeEditedMessage = HtmlEditorUtilities.SECTION_CANNOT_BE_EDITED_MESSAGE;
            javascriptHandle.displayWarningNextToCurrentSection(sectionCannotBeEditedMessage); 
          }
          // Returning false both cancels the default behaviour and stops the rest of the key-down
          // chain.
          return !isMutableKey;
        }
        
        EditorTextContent textContent = javascriptHandle.getEditorTextContent();
        if(null == textContent.getEditorSelection()) {
          return true;
        }
        
        // Delete at the end of a paragraph would pull the next section in, so the warning is shown
        // beside that next section.
        if(willSectionTagBeDeleted(keyEvent, javascriptHandle, textContent)) {
          EditorText nextSection = EditorKeyEventUtils.getNextSection(textContent.getEditorSelection().getEndText());
          String sectionCannotBeEditedMessage = HtmlEditorUtilities.SECTION_CANNOT_BE_EDITED_MESSAGE;
          javascriptHandle.displayWarningNextToSection(sectionCannotBeEditedMessage, nextSection);
          return false;
        }
        
        // Backspace at the start of a paragraph would merge it into the previous section, so the
        // warning is shown beside that section.
        if(willLastParagraphBeDeleted(keyEvent, textContent)) {
          EditorText previousSection = EditorKeyEventUtils.getPreviousSection(textContent.getEditorSelection().getEndText());
          String sectionCannotBeEditedMessage = HtmlEditorUtilities.SECTION_CANNOT_BE_EDITED_MESSAGE;
          javascriptHandle.displayWarningNextToSection(sectionCannotBeEditedMessage, previousSection);
          return false;
        }
        
        return true;
      }
    };
    
  }
  
  /**
   * Always returns true; it only adds a paragraph format before the default Enter handling runs.
   */
  private static KeyDownEventHandler createAddParagraphTagKeyDownHandler(final JavascriptHandle javascriptHandle) {
    return new KeyDownEventHandler() {

      @Override
      public boolean handleKeyDown(EditorKeyEvent keyEvent) {
        TextType textType = javascriptHandle.getCurrentTextType();
        
        //the ENTER key (JavaScript key code 13) should always generate <p/> tags in the paragraph (never <br/>)
        if(TextType.Paragraph == textType && 13 == keyEvent.getKeyCode()) {
          insertParagraphIfPossible(javascriptHandle);
        }
        
        return true;
      }
  
    };
    
  }
  
  /*
   * Adds a new paragraph, based on the following rules:
   *          The new paragraph must not be inside a list 
   */
  private static void insertParagraphIfPossible(JavascriptHandle javascriptHandle) {
    // The command names are browser editing commands. Inside either kind of list, Enter keeps its
    // normal list-item behaviour.
    boolean isInBulletList = javascriptHandle.queryCommandState("insertUnorderedList");
    boolean isInNumberList = javascriptHandle.queryCommandState("insertOrderedList");
    if(isInBulletList || isInNumberList) {
      return;
    }
    
    // Turns the current block into a paragraph element.
    javascriptHandle.executeCommand("formatblock", "<p>");
  }

  private static KeyUpEventHandler createRemoveUnecessaryParagraphTagHandler(final JavascriptHandle javascriptHandle) {
    return new KeyUpEventHandler() {

      @Override
      public void handleKeyUp(EditorKeyEvent keyEvent) {
        // Only a key event that maps to the PASTE command triggers the removal.
        EditorCommand commandForTheKey = EditorCommand.getCommandForEvent(keyEvent);
        if(null != commandForTheKey && commandForTheKey == EditorCommand.PASTE) {
          javascriptHandle.removeParagraphParent();
        }
      }
  
    };
  
  }

  /**
   * Reports true for Delete in two cases. The first is Ctrl+Delete with only non-alphanumeric text
   * up to the next section; this is checked before the collapsed test, so it also covers a range
   * selection. The second is a collapsed caret at the very end of a text whose next text is a
   * Section.
   */
  private static boolean willSectionTagBeDeleted(EditorKeyEvent keyEvent, JavascriptHandle javascriptHandle, EditorTextContent textContent) {
    //46 is the JavaScript key code for DELETE
    if(46 != keyEvent.getKeyCode()) {
      return false;
    }
    
    if(keyEvent.isCtrlDown() && onlyNonAlphaNumericToNextSection(textContent)) {
      return true;
    }
    
    final Selection selection = textContent.getEditorSelection();
    if(!selection.isCollapsed()) {
      return false;
    }
    
    // At the end of the document there is no next text, so getNext is not reached.
    if(javascriptHandle.isCaretAtEndOfDocument()) {
      return false;
    }
    
    final EditorText currentText = selection.getEndText();
    // Example: text "abc" with the caret at 3 falls through to the next-text check; a caret at 2
    // returns false here.
    if(selection.getIndexInEndText() < currentText.getText().length()) {
      //the caret is not at the end of the paragraph so we won't be deleting a section 
      return false;
    }
    
    return (currentText.getNext().getType() == TextType.Section);
  }

 
  /**
   * Mirrors the Delete check for Backspace. A collapsed caret at index 0 is blocked when the
   * previous text is a Section or of Unknown type.
   */
  private static boolean willLastParagraphBeDeleted(EditorKeyEvent keyEvent, EditorTextContent textContent) {
    //8 is the JavaScript key code for BACKSPACE
    if(8 != keyEvent.getKeyCode()) {
      return false;
    }
    
    if(keyEvent.isCtrlDown() && onlyNonAlphaNumericToPreviousSection(textContent)) {
      return true;
    }
    
    final Selection selection = textContent.getEditorSelection();
    if(!selection.isCollapsed()) {
      return false;
    }
    
    if(selection.getIndexInStartText() > 0) {
      //the caret is not at the beginning of the paragraph so we won't be deleting a section 
      return false;
    }
    
    TextType previousType = selection.getStartText().getPrevious().getType();
    
    return (previousType == TextType.Section
          || previousType == TextType.Unknown);
  }
  
  /**
   * Collects the text before the caret in the start text, then each whole previous text, until it
   * reaches a Section. It returns false at the first letter or digit. Example: previous text "--",
   * current text "..x" with the caret at 2 checks ".." and then "--", then reaches the Section and
   * returns true. If the start text is itself a Section, the loop never runs and the result is
   * true.
   */
  private static boolean onlyNonAlphaNumericToPreviousSection(EditorTextContent textContent) {
    EditorText currentText = textContent.getEditorSelection().getStartText();
    int currentEndIndex = textContent.getEditorSelection().getIndexInStartText();
    String charactersToEnd = currentText.getText().substring(0, currentEndIndex);
    
    while(currentText.getType() != TextType.Section) {
      boolean hasAlphaNumericChar = EditorKeyEventUtils.containsALetterOrNumber(charactersToEnd);
      if(hasAlphaNumericChar) {
        return false;
      }
      
      currentText = currentText.getPrevious();
      charactersToEnd = currentText.getText();
    }
    
    return true;
  }
  
  /**
   * Forward version of the check above. It starts with the text after the caret in the end text
   * and moves through getNext until it reaches a Section.
   */
  private static boolean onlyNonAlphaNumericToNextSection(EditorTextContent textContent) {
    EditorText currentText = textContent.getEditorSelection().getEndText();
    int currentEndIndex = textContent.getEditorSelection().getIndexInEndText();
    String charactersToEnd = currentText.getText().substring(currentEndIndex);
    
    while(currentText.getType() != TextType.Section) {
      boolean hasAlphaNumericChar = EditorKeyEventUtils.containsALetterOrNumber(charactersToEnd);
      if(hasAlphaNumericChar) {
        return false;
      }
      
      currentText = currentText.getNext();
      charactersToEnd = currentText.getText();
    }
    
    return true;
  }
  
  public EditorKeyEvent createKeyEvent(int id, String character, int when, int keyCode, boolean shiftDown, boolean controlDown, boolean altDown, String eventType) {
    char keyChar = character.isEmpty() ? Character.MIN_VALUE : character.charAt(0);
    return new EditorKeyEvent(id, keyChar, when, keyCode, shiftDown, controlDown, altDown, getEventType(eventType));
  }
  
  /**
   * Maps "down" to KEY_PRESSED, "press" to KEY_TYPED and "up" to KEY_RELEASED. Any other value,
   * including null or "Down", is logged as an error and then raises IllegalArgumentException.
   */
  private static EventType getEventType(String eventType) {
    if(DOWN_EVENT_TYPE.equals(eventType)) {
      return KeyEvent.KEY_PRESSED;
    }
    else if(PRESS_EVENT_TYPE.equals(eventType)) {
      return KeyEvent.KEY_TYPED;
    }
    else if(UP_EVENT_TYPE.equals(eventType)) {
      return KeyEvent.KEY_RELEASED;
    }
    else {
      String errorMessage = eventType + " is not a valid key event type";
      HtmlEditorLogger.printError(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
  }
  
}
