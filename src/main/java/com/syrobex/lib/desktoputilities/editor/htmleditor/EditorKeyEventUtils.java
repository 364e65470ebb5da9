/*
 * Decides whether an editor key event changes the document's content. It first asks EditorCommand
 * for a command bound to the event and judges the command; if no command matches, it classifies
 * the modifier combination and checks the key code against fixed key-code tables. It also provides
 * regex checks for letters and digits, a walk along the EditorText chain to the nearest Section,
 * and the binding-to-key-code conversion that EditorCommand uses when comparing events.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSet.Builder;
import com.syrobex.lib.desktoputilities.editor.EditorTextRange;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorText;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.TextType;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.sun.javafx.scene.control.inputmap.KeyBinding;
import com.sun.javafx.webkit.KeyCodeMap;

import java.util.regex.Pattern;

import javafx.scene.input.KeyCode;

public class EditorKeyEventUtils {

   /**
    * Pattern.matches must match the whole input, and "." excludes line terminators by default, so
    * text containing a newline never matches; an empty string never matches either.
    */
   private static final String CONTAINS_NUMBER_REG_EX_PATTERN = "^.*[\\d]+.*$";
   private static final String CONTAINS_LETTER_REG_EX_PATTERN = "^.*[a-zA-Z]+.*$";

   public static final char EMPTY_CHARACTER = '\0';

   /**
    * The codes are stored as boxed Integers, so a lookup with an int key code autoboxes and
    * compares by value.
    */
   public static final ImmutableSet JK_NUMBERS = makeKeyCodeSet(0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x60, 0x61, 0x62, 0x63,
         0x64, 0x65,
         0x66, 0x67, 0x68, 0x69);

   public static final ImmutableSet JK_LETTERS = makeKeyCodeSet(0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F,
         0x50, 0x51, 0x52,
         0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A);

   public static final ImmutableSet JK_NON_ALPHANUMERIC = makeKeyCodeSet(0x08, 0x0D, 0x20, 0x2E /* Delete */, 0xBA, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, 0xC0, 0xDB, 0xDC,
         0xDD, 0xDE, 0x6A,
         0x6F, 0x6B, 0x6D, 0x6E);

   /**
    * The union of the three tables; isMutableSingleKeyStroke treats any unmodified or Shift-only
    * key found here as mutating.
    */
   public static final ImmutableSet ALL_MUTABLE_JK_KEYS = ImmutableSet.builder().addAll(JK_NUMBERS).addAll(JK_LETTERS).addAll(JK_NON_ALPHANUMERIC).build();

   /**
    * For unmodified or Shift-only strokes, these codes only suppress the unknown-key warning. In
    * the Alt, Control+Alt and Control+Alt+Shift branches they force a result of false.
    */
   public static final ImmutableSet NON_MUTABLE_JK_KEYS = makeKeyCodeSet(0x09, 0x10, 0x11, 0x12, 0x13, 0x14, 0x1B, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27,
         0x28, 0x2C, 0x2D, 0x5B, 0x5D, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B, 0x90, 0x91);

   public static final char ENTER_KEY_CODE = 13;

   private EditorKeyEventUtils() {

   }

   /**
    * Check if the key event is mutable. A mutable event is an event which changes the state of the DOM model.
    * 
    * @param event
    *           key event on which to evaluate the mutability
    * @return true if the given editor key event is mutable, false otherwise.
    */
   public static boolean isMutableKeyEvent(EditorKeyEvent event) {
      /*
       * A key code of -1 means the key being typed can't be determined, so such an event is treated as mutable.
       */

      if (event.getKeyCode() == -1) {
         return true;
      }
      
      // When some unfiltered command binds the event, only isMutableCommand decides the result,
      // and the key tables below are not consulted.
      final EditorCommand commandForEvent = EditorCommand.getCommandForEvent(event);
      if (commandForEvent != null) {
         return isMutableCommand(commandForEvent, event);
      }

      return isMutableSingleKeyStroke(event);
   }

   public static boolean containsALetter(String possibleLetter) {
      return Pattern.matches(CONTAINS_LETTER_REG_EX_PATTERN, possibleLetter);
   }

   public static boolean containsANumber(String possibleNumber) {
      return Pattern.matches(CONTAINS_NUMBER_REG_EX_PATTERN, possibleNumber);
   }

   public static boolean containsALetterOrNumber(String possibleLetterOrNumber) {
      return containsALetter(possibleLetterOrNumber) || containsANumber(possibleLetterOrNumber);
   }

   /**
    * Return true if the given editor key event is mutable. A key stroke is mutable if is results in a change to the DOM model.
    * 
    * @param keyEvent
    *           key event on which to evaluate the mutability.
    * @return true if the given editor key event is mutable
    */
   public static boolean isMutableSingleKeyStroke(EditorKeyEvent keyEvent) {
      // The modifier tests are mutually exclusive. Only an unmodified or Shift-only stroke matches
      // none of them and falls through to the key tables.
      if (isControlKeyStroke(keyEvent)) {
         return isMutableControlKeyStroke(keyEvent);
      } else if (isControlShiftKeyStroke(keyEvent)) {
         // Every Control+Shift stroke counts as non-mutating, whatever the key.
         return false;
      } else if (isAltKeyStroke(keyEvent) || isAltShiftKeyStroke(keyEvent)) {
         return isMutableAltKeyStroke(keyEvent);
      } else if (isControlAltKeyStroke(keyEvent)) {
         return isMutableControlAltKeyStroke(keyEvent);
      } else if (isControlAltShiftKeyStroke(keyEvent)) {
         return isMutableControlAltShiftKeyStroke(keyEvent);
      }

      final int keyCode = keyEvent.getKeyCode();
      // For example, an unmodified key with code 0x41 is in JK_LETTERS, so the method returns
      // true.
      final boolean key = ALL_MUTABLE_JK_KEYS.contains(keyCode);

      if (!key && !NON_MUTABLE_JK_KEYS.contains(keyCode)) {
         // Unknown codes are only logged and are still reported as non-mutating.
         HtmlEditorLogger.printWarning("Unknown, non-mutable key code [" + keyCode + "] detected.");
      }

      return key;
   }

   private static boolean isControlKeyStroke(EditorKeyEvent editorKeyEvent) {
      return editorKeyEvent.isCtrlDown() && !editorKeyEvent.isAltDown() && !editorKeyEvent.isShiftDown();
   }

   private static boolean isControlShiftKeyStroke(EditorKeyEvent editorKeyEvent) {
      return editorKeyEvent.isCtrlDown() && !editorKeyEvent.isAltDown() && editorKeyEvent.isShiftDown();
   }

   private static boolean isMutableControlKeyStroke(EditorKeyEvent editorKeyEvent) {
      final int keyCode = editorKeyEvent.getKeyCode();

      // With Control alone, only these three codes count as mutating. 13 is the Enter code and 46
      // is the code marked Delete in JK_NON_ALPHANUMERIC, so Control with a letter returns false.
      return keyCode == 13 || keyCode == 8 || keyCode == 46;
   }

   private static boolean isAltKeyStroke(EditorKeyEvent editorKeyEvent) {
      return !editorKeyEvent.isCtrlDown() && editorKeyEvent.isAltDown() && !editorKeyEvent.isShiftDown();
   }

   private static boolean isAltShiftKeyStroke(EditorKeyEvent editorKeyEvent) {
      return !editorKeyEvent.isCtrlDown() && editorKeyEvent.isAltDown() && editorKeyEvent.isShiftDown();
   }

   private static boolean isMutableAltKeyStroke(EditorKeyEvent editorKeyEvent) {
      final int keyCode = editorKeyEvent.getKeyCode();
      if (NON_MUTABLE_JK_KEYS.contains(keyCode)) {
         return false;
      }

      // Under Alt or Alt+Shift, any key not in NON_MUTABLE_JK_KEYS counts as mutating except codes
      // 8 and 46; for example, Alt with a letter code returns true.
      return keyCode != 8 && keyCode != 46;
   }

   private static boolean isControlAltKeyStroke(EditorKeyEvent editorKeyEvent) {
      return editorKeyEvent.isCtrlDown() && editorKeyEvent.isAltDown() && !editorKeyEvent.isShiftDown();
   }

   private static boolean isMutableControlAltKeyStroke(EditorKeyEvent editorKeyEvent) {
      final int keyCode = editorKeyEvent.getKeyCode();

      if (NON_MUTABLE_JK_KEYS.contains(keyCode)) {
         return false;
      }

      if (JK_LETTERS.contains(keyCode)) {
         return false;
      }

      // For example, Control+Alt with 0x31 from JK_NUMBERS passes both checks and returns true,
      // while Control+Alt with 13 returns false.
      return keyCode != 219 && keyCode != 221 && keyCode != 220 && keyCode != 13;
   }

   private static boolean isControlAltShiftKeyStroke(EditorKeyEvent editorKeyEvent) {
      return editorKeyEvent.isAltDown() && editorKeyEvent.isCtrlDown() && editorKeyEvent.isShiftDown();
   }

   private static boolean isMutableControlAltShiftKeyStroke(EditorKeyEvent editorKeyEvent) {
      final Integer integer = editorKeyEvent.getKeyCode();

      if (NON_MUTABLE_JK_KEYS.contains(integer)) {
         return false;
      }

      if (JK_LETTERS.contains(integer)) {
         return false;
      }

      // integer is a boxed Integer; comparing it with an int literal unboxes it, so these tests
      // compare by value.
      return integer != 189 && integer != 13;
   }

   public static boolean isCollapsedTextRange(EditorTextRange editorTextRange) {
      // For example, a range of 4..4 is collapsed and 4..7 is not.
      return editorTextRange.getStart() == editorTextRange.getEnd();
   }

   /**
    * The starting text is never returned, because the walk begins at its previous neighbour. When
    * no earlier Section exists, the walk ends at EditorText.NULL_TEXT, which is compared by
    * identity and returned.
    */
   public static EditorText getPreviousSection(EditorText text) {
      EditorText sectionText = text.getPrevious();

      while (sectionText != EditorText.NULL_TEXT) {
         if (sectionText.getType() == TextType.Section) {
            return sectionText;
         }

         sectionText = sectionText.getPrevious();
      }

      return sectionText;
   }

   /**
    * The same walk as getPreviousSection, but moving forward through getNext.
    */
   public static EditorText getNextSection(EditorText text) {
      EditorText sectionText = text.getNext();

      while (sectionText != EditorText.NULL_TEXT) {
         if (sectionText.getType() == TextType.Section) {
            return sectionText;
         }

         sectionText = sectionText.getNext();
      }

      return sectionText;
   }

   private static boolean isMutableFormattingCommand(EditorCommand editorCommand, EditorTextRange selection) {
      // With a collapsed selection there is no text to format, so Ctrl+B on 5..5 is not mutating,
      // while on 5..9 it is.
      if (isCollapsedTextRange(selection)) {
         return false;
      }
      return editorCommand == EditorCommand.BOLD || editorCommand == EditorCommand.UNDERLINE || editorCommand == EditorCommand.ITALIC;
   }

   private static boolean isMutableCommand(EditorCommand editorCommand, EditorKeyEvent event) {
      if (isMutableFormattingCommand(editorCommand, event.getSelection())) {
         return true;
      }

      // Apart from the three formatting commands, only ENTER counts; every other bound command,
      // including CUT and PASTE, is reported as non-mutating here.
      return editorCommand == EditorCommand.ENTER;
   }

   private static ImmutableSet makeKeyCodeSet(int... keyCodes) {
      // The builder drops duplicates, so repeating a code leaves the set unchanged.
      final Builder builder = ImmutableSet.builder();
      for (int keyCode : keyCodes) {
         builder.add(keyCode);
      }
      return builder.build();
   }
   
   public static int getKeyCodeFromBinding(KeyBinding binding) {      
      final KeyCode code = binding.getCode();
      
      //Enter is mapped directly to its virtual key code
      if(code == KeyCode.ENTER){
         // ENTER skips KeyCodeMap and returns 13 directly, the same value as ENTER_KEY_CODE. Every
         // other code goes through KeyCodeMap.
         return 13;
      }
      

      return KeyCodeMap.lookup(code).getWindowsVirtualKeyCode();
   }
}
