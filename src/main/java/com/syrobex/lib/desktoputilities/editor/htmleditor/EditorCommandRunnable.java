package com.syrobex.lib.desktoputilities.editor.htmleditor;

import javafx.scene.input.KeyEvent;

/**
 * What an {@link EditorCommand} does to the editor. The event is null when the command is not run
 * from a key.
 */
public interface EditorCommandRunnable {

   /**
    * @return true if the command was handled, in which case its key event is consumed
    */
   boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event);

   /**
    * @return true if the command changes the editor's content
    */
   boolean isMutatingCommand();

   /**
    * The mutating flag is true for list, section, cut and paste commands. Navigation, copy and the
    * debug commands are false.
    */
   EditorCommandRunnable TOGGLE_UNORDERED_LIST_RUNNABLE = new OnKeyPressed(true) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.toggleUnorderedList();
      }
   };

   EditorCommandRunnable TOGGLE_SECTION_RUNNABLE = new OnKeyPressed(true) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.toggleSection();
      }
   };

   EditorCommandRunnable NAVIGATE_TO_NEXT_SECTION_RUNNABLE = new OnKeyPressed(false) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.selectNextSection();
      }
   };

   EditorCommandRunnable NAVIGATE_TO_PREVIOUS_SECTION_RUNNABLE = new OnKeyPressed(false) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.selectPreviousSection();
      }
   };

   EditorCommandRunnable DEBUG_DOM_RUNNABLE = new OnKeyPressed(false) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.debugDom();
      }
   };

   EditorCommandRunnable PRINT_DOM_TREE_RUNNABLE = new OnKeyPressed(false) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.printDomTree();
      }
   };

   EditorCommandRunnable CUT_RUNNABLE = new OnKeyPressed(true) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.cut();
      }
   };

   EditorCommandRunnable COPY_RUNNABLE = new OnKeyPressed(false) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.copy();
      }
   };

   EditorCommandRunnable PASTE_RUNNABLE = new OnKeyPressed(true) {
      @Override
      public void runOnce(CustomHtmlEditorSkin editorSkin) {
         editorSkin.paste();
      }
   };

   /**
    * Enter, backspace and delete return the skin's answer, so an event the skin doesn't handle is
    * not consumed.
    */
   EditorCommandRunnable ENTER_RUNNABLE = new AbstractEditorCommandRunnable(true) {
      @Override
      public boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
         return editorSkin.handleEnterEvent(event);
      }
   };

   EditorCommandRunnable BACKSPACE_RUNNABLE = new AbstractEditorCommandRunnable(true) {
      @Override
      public boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
         return editorSkin.handleBackSpaceEvent();
      }
   };

   EditorCommandRunnable DELETE_RUNNABLE = new AbstractEditorCommandRunnable(true) {
      @Override
      public boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
         return editorSkin.handleDeleteEvent();
      }
   };

   /**
    * This is not mutating, because it only moves the caret.
    */
   EditorCommandRunnable CTRL_LEFT_RUNNABLE = new AbstractEditorCommandRunnable(false) {
      @Override
      public boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
         // Only the press moves the caret; the typed and released events go on to the page.
         if (event != null && !KeyEvent.KEY_PRESSED.equals(event.getEventType())) {
            return false;
         }
         return editorSkin.handleCtrlLeftEvent();
      }
   };

   /**
    * A runnable that says whether it mutates the content.
    */
   abstract class AbstractEditorCommandRunnable implements EditorCommandRunnable {

      private final boolean mMutatingCommand;

      public AbstractEditorCommandRunnable(boolean mutatingCommand) {
         mMutatingCommand = mutatingCommand;
      }

      @Override
      public boolean isMutatingCommand() {
         return mMutatingCommand;
      }
   }

   /**
    * Acts once a key stroke, on its press, and handles all of its events.
    */
   abstract class OnKeyPressed extends AbstractEditorCommandRunnable {

      public OnKeyPressed(boolean mutatingCommand) {
         super(mutatingCommand);
      }

      @Override
      public boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
         // A null event means the command was not run from a key, so it runs at once. For a key,
         // only the press runs the command.
         if (event == null || KeyEvent.KEY_PRESSED.equals(event.getEventType())) {
            runOnce(editorSkin);
         }
         // This always returns true, so the typed and released events of the same stroke are
         // consumed even though nothing ran for them.
         return true;
      }

      /**
       * This is called at most once per key stroke, whatever events the stroke produces.
       */
      public abstract void runOnce(CustomHtmlEditorSkin editorSkin);
   }
}
