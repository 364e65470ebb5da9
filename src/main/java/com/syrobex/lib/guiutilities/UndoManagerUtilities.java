/*
 * Gives a text field undo and redo: an UndoManager records the edits of the field's document, and
 * two actions bound to Control+Z and Control+Y in the field's focused input map replay them.
 */
package com.syrobex.lib.guiutilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

public class UndoManagerUtilities
{
   private static final String UNDO = "Undo";
   private static final String REDO = "Redo";

   public static UndoManager attachUndoManager(JTextField field)
   {
      final UndoManager undoManager = new UndoManager();

      // Only the document present now is tracked; edits to a document set on the field later are
      // not recorded.
      field.getDocument().addUndoableEditListener(undoManager);
      field.getActionMap().put(UNDO, createUndoAction(undoManager));
      field.getInputMap().put(KeyStroke.getKeyStroke("control Z"), UNDO);
      field.getActionMap().put(REDO, createRedoAction(undoManager));
      field.getInputMap().put(KeyStroke.getKeyStroke("control Y"), REDO);

      // Returned so the caller can manage the edit history, for example discard it after loading
      // text.
      return undoManager;
   }

   private static Action createUndoAction(final UndoManager undoManager)
   {
      return new AbstractAction(UNDO) {
         public void actionPerformed(final ActionEvent actionEvent)
         {
            // Checking first makes the key do nothing when no edit is left, instead of letting
            // undo throw CannotUndoException.
            if (undoManager.canUndo()) {
               undoManager.undo();
            }
         }
      };
   }

   private static Action createRedoAction(final UndoManager undoManager)
   {
      return new AbstractAction(REDO) {
         public void actionPerformed(final ActionEvent actionEvent)
         {
            if (undoManager.canRedo()) {
               undoManager.redo();
            }
         }
      };
   }
}
