package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.EditorTextRange;

import javafx.event.EventType;

/** 
 * Class representing a key event
 * relevant to the editor.
 */
public class EditorKeyEvent {

   /**
    * -1 marks an undetermined key and is logged as "undefined".
    */
   private final int mKeyCode;
   /**
    * EMPTY_CHARACTER marks an event with no character and is logged as "undefined".
    */
   private final char mCharacter;
   private final EditorTextRange  mSelection;
   private final boolean mAltDown;
   private final boolean mCtrlDown;
   private final boolean mShiftDown;
   /**
    * Compared against a binding's type when matching commands, so a null value here fails any
    * binding that is not ANY.
    */
   private final EventType mKeyEventType;


   /**
    * Constructor for EditorKeyEvent.
    * 
    * @param keyCode
    *           key code corresponding to the event
    * @param character 
    *           character corresponding to the event
    * @param selStart 
    *           the start offset of the selection; may be equal to the end offset in case of a collapsed selection
    * @param selEnd 
    *           the end offset of the selection; may be equal to the start offset in case of a collapsed selection
    * @param altDown 
    *           true if the alt key was held down while the event occurred
    * @param ctrlDown 
    *           true if the ctrl key was held down while the event occurred
    * @param shiftDown  
    *           true if the shift key was held down while the event occurred
    * @param eventType 
    *           event type
    */
   public EditorKeyEvent(int keyCode, char character, int selStart, int selEnd, boolean altDown,
         boolean ctrlDown,
         boolean shiftDown,
         EventType eventType) {
      mKeyCode = keyCode;
      mCharacter = character;
      mKeyEventType =eventType;
      // Built from the two offsets; equal offsets give a collapsed selection, which formatting
      // commands treat as non-mutating.
      mSelection = new EditorTextRange(selStart, selEnd);
      mAltDown = altDown;
      mCtrlDown = ctrlDown;
      mShiftDown = shiftDown;
   }
   
   /**
    * Get the key code corresponding to the event.
    * 
    * @return the key code
    */
   public int getKeyCode() {
      return mKeyCode;
   }
   
   /**
    * Get the character corresponding to the event.
    * 
    * @return the character
    */
   public char getCharacter() {
      return mCharacter;
   }

   /**
    * Get the objects representing the selection corresponding to the event.
    * 
    * @return the selection
    */
   public EditorTextRange getSelection() {
      return mSelection;
   }

   /**
    * Get whether or not the alt key was held down while the event occurred.
    * 
    * @return true if the alt key was held down while the event occurred, false otherwise
    */
   public boolean isAltDown() {
      return mAltDown;
   }

   /**
    * Get whether or not the ctrl key was held down while the event occurred.
    * 
    * @return true if the ctrl key was held down while the event occurred, false otherwise
    */
   public boolean isCtrlDown() {
      return mCtrlDown;
   }

   /**
    * Get whether or not the shift key was held down while the event occurred.
    * 
    * @return true if the shift key was held down while the event occurred, false otherwise
    */
   public boolean isShiftDown() {
      return mShiftDown;
   }

   /**
    * Get the event type.
    */
   public EventType getKeyEventType() {
      return mKeyEventType;
   }
   
   /**
    * The event type is left out of this text.
    */
   @Override
   public String toString() {
      return "EditorKeyEvent [keyCode=" + getKeyCodeForLog() + ", character=" + getCharacterForLog() + ", selection=" + mSelection + ", altDown=" + mAltDown
            + ", ctrlDown=" + mCtrlDown + ", shiftDown=" + mShiftDown + "]";
   }

   private String getCharacterForLog() {
      if (mCharacter == EditorKeyEventUtils.EMPTY_CHARACTER) {
         return "undefined";
      }
      
      return "" + mCharacter;
   }

   private String getKeyCodeForLog() {
      if (mKeyCode == -1) {
         return "undefined";
      }
      
      return "" + mKeyCode;
   }

}
