package com.syrobex.lib.desktoputilities.editor.htmleditor;

/**
 * Interface to handle key events in the editor.
 */
public interface EditorKeyListener {

   
   /**
    * Fires when the KEY_TYPED event was received.
    * 
    * @param editorKeyEvent
    *           object representing the key event
    * @return true if the event should be consumed, false otherwise
    */
   boolean keyPress(EditorKeyEvent editorKeyEvent);
   
   /**
    * Fires when the KEY_PRESSED event was received.
    * 
    * @param editorKeyEvent
    *           object representing the key event
    * @return true if the event should be consumed, false otherwise
    */
   boolean keyDown(EditorKeyEvent editorKeyEvent);
   
   /**
    * Fires when the KEY_RELEASED event was received.
    * 
    * @param editorKeyEvent
    *           object representing the key event
    */
   void keyUp(EditorKeyEvent editorKeyEvent);
}
