/*
 * Implements Editor on a plain JTextArea inside a scroll pane, with no structure beyond its text.
 * Formatting, section and list commands wrap the selection in literal tags, while navigation, undo
 * and redo only log a trace. Content passes through XmlUtilities on the way in
 * (toDisplayableFormat) and on the way out (fromDisplayableFormat). Key presses, caret moves and
 * document changes are forwarded to every registered EditorListener. Dirtiness is judged against
 * the text from the first setContent call, and TextRange arguments must be EditorTextRange
 * instances.
 */
package com.syrobex.lib.desktoputilities.editor;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import StringUtilities.StringCheck;

import XmlUtilities.XmlUtilities;

import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper.TextSize;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringUtils;

public class TextEditor implements Editor
{
   private final JTextArea mTextArea;

   private final JScrollPane mScrollPane;

   /**
    * Raw list of EditorListener objects, walked in registration order on every key, caret and
    * document event. Listeners can be added, but this class never removes any.
    */
   private final List mEditorListeners;
   /**
    * Stays null until the first setContent succeeds and is never reset afterwards, so later
    * setContent or setTemplate calls do not change the baseline that isDirty compares against.
    */
   private String mInitialContent = null;

   public TextEditor()
   {
      this.mTextArea = new JTextArea();
      this.mTextArea.setDisabledTextColor(SyrobexTheme.getReportViewerForeground());
      this.mTextArea.addKeyListener(createKeyListener());
      this.mTextArea.addCaretListener(createCaretListener());
      this.mTextArea.getDocument().addDocumentListener(createDocumentListener());
      
      mScrollPane = new JScrollPane(mTextArea);

      mEditorListeners = new ArrayList();
   }

   @Override
   public void undo() throws EditorException
   {
      doNoop("No Undo action for this editor...");
   }

   @Override
   public void toggleUnderline() throws EditorException
   {
      surroundSelection("<u>", "</u>");
   }

   @Override
   public void toggleSubSection() throws EditorException
   {
      surroundSelection("<ss>", "</ss>");
   }

   @Override
   public void toggleSection() throws EditorException
   {
      surroundSelection("<s>", "</s>");
   }

   @Override
   public void toggleUnorderedList() throws EditorException
   {
      surroundSelection("<l>", "</l>");
   }

   @Override
   public void toggleOrderedList() throws EditorException
   {
      surroundSelection("<ol>", "</ol>");
   }

   @Override
   public void toggleItalic() throws EditorException
   {
      surroundSelection("<i>", "</i>");
   }

   @Override
   public void toggleBold() throws EditorException
   {
      surroundSelection("<b>", "</b>");
   }

   @Override
   public void setTextSize(TextSize textSize) throws EditorException
   {
      Font currentFont = mTextArea.getFont();
      // The size is a percentage of a 10-point base, not of the current font: 150 gives 15.0 and
      // 80 gives 8.0. deriveFont keeps the family and style.
      float currentFontSize
         = (textSize.getPercentage() / 100.0f) * 10.0f;
      mTextArea.setFont(currentFont.deriveFont(currentFontSize));
   }

   @Override
   public void resetContent() throws EditorException
   {
      // Blank text skips XML formatting in setContent, and if no content was set before, the empty
      // string becomes the isDirty baseline.
      setContent(new EditorContent(""));
   }

   @Override
   public void setTemplate(EditorContent content) throws EditorException
   {
      setContent(content);
   }

   @Override
   public void setEnabled(boolean enabled)  throws EditorException
   {
      mTextArea.setEnabled(enabled);
   }

   @Override
   public void redo() throws EditorException
   {
      doNoop("No Redo action for this editor...");
   }

   @Override
   public void navigateToPreviousSection() throws EditorException
   {
      doNoop("No previous section for this editor...");
   }

   @Override
   public void navigateToPreviousField() throws EditorException
   {
      doNoop("No previous field for this editor...");
   }

   @Override
   public void navigateToNextSection() throws EditorException
   {
      doNoop("No next section for this editor...");
   }

   @Override
   public void navigateToNextField() throws EditorException
   {
      doNoop("No next field for this editor...");
   }

   @Override
   public void setContent(EditorContent content) throws EditorException
   {
      try
      {
         String textToSet = content.getContent();
         // Any exception from formatting is caught below before setText runs, so the area keeps
         // its previous text and the baseline stays unset.
         if (!StringCheck.isStringBlank(textToSet))
         {
            textToSet = XmlUtilities.toDisplayableFormat(textToSet);
         }
         mTextArea.setText(textToSet);
         // Moving the caret to 0 shows the top of the new text and also notifies caret listeners.
         mTextArea.setCaretPosition(0);
         if (mInitialContent == null)
         {
            mInitialContent = textToSet;
         }
      }
      catch (Exception ex)
      {
         DebugUtilities.printException("Unable to format and set the content in the editor", ex);
      }
   }

   @Override
   public void insertText(String text) throws EditorException
   {
      int caretPosition = mTextArea.getCaretPosition();
      // Inserts at the caret rather than replacing the current selection.
      mTextArea.insert(text, caretPosition);
   }

   @Override
   public void insertTable(TableConfiguration tableConfig) throws EditorException
   {
      if (tableConfig != null)
      {
         String textToInsert = mTextArea.getSelectedText();
         if (textToInsert == null)
         {
            textToInsert = "";
         }

         // The selection is replaced by the configuration's text form followed by the selected
         // text in brackets. Rows 2, columns 3, style "x" and selection "ab" give "2x3:x - [ab]",
         // and with no selection the brackets are empty.
         mTextArea.replaceSelection(tableConfig + " - [" + textToInsert + "]");
      }
   }

   @Override
   public TextRange insertContent(EditorContent content, boolean close) throws EditorException
   {
      String displayableFormat = "";
      try
      {
         // If formatting fails, the empty string is inserted, so the returned range is empty at
         // the caret.
         displayableFormat = XmlUtilities.toDisplayableFormat(content.getContent());
      }
      catch (Exception ex)
      {
         DebugUtilities.printException("Unable to format XML content.", ex);
      }

      int insertStart = mTextArea.getCaretPosition();
      insertText(displayableFormat);

      // The range spans the inserted text: a caret at 4 and formatted text "abc" give 4 to 7.
      return new EditorTextRange(
         insertStart,
         insertStart + displayableFormat.length());
   }

   @Override
   public EditorContent getReport() throws EditorException
   {
      try
      {
         // Only IOException is caught, giving empty content; other exceptions from the conversion
         // reach the caller.
         String content = XmlUtilities.fromDisplayableFormat(mTextArea.getText());
         return new EditorContent(content);
      }
      catch (IOException ex)
      {
         DebugUtilities.printException("Unable to format back the displayed report.", ex);
      }
      return new EditorContent("");
   }

   @Override
   public EditorContent getContent() throws EditorException
   {
      return this.getReport();
   }

   @Override
   public Component getComponent()
   {
      return mScrollPane;
   }

   @Override
   public void addEditorListener(EditorListener listener)
   {
      this.mEditorListeners.add(listener);
   }

   @Override
   public boolean isCursorInField() throws EditorException
   {
      return false;
   }

   @Override
   public void replaceContent(TextRange range, EditorContent content) throws EditorException
   {
      // The replacement text goes in raw, without the displayable-format conversion that
      // insertContent applies. A range of another TextRange type fails the cast.
      EditorTextRange textRange = (EditorTextRange)range;
      mTextArea.replaceRange(content.getContent(), textRange.getStart(), textRange.getEnd());
   }

   @Override
   public TextRange getCurrentFieldRange() throws EditorException
   {
      // With nothing selected, both offsets equal the caret, giving an empty range.
      return new EditorTextRange(mTextArea.getSelectionStart(), mTextArea.getSelectionEnd());
   }

   @Override
   public void setAdditionalContextMenuItems(List menuItems)
   {
   // no additional menu items
   }

   @Override
   public EditorContent getContent(TextRange range) throws EditorException
   {
      try
      {
         EditorTextRange textRange = (EditorTextRange)range;
         // The length is end minus start. A range starting past the text, such as NULL_RANGE,
         // throws BadLocationException and yields empty content.
         String reportText = mTextArea.getText(textRange.getStart(), textRange.getEnd() - textRange.getStart());
         return new EditorContent(reportText);
      } 
      catch (BadLocationException ex)
      {
         DebugUtilities.printException("Unable to get the text from the editor", ex);
         ex.printStackTrace();
         return new EditorContent("");
      }
   }

   @Override
   public TextRange getCurrentRange() throws EditorException
   {
      return new EditorTextRange(mTextArea.getSelectionStart(), mTextArea.getSelectionEnd());
   }

   @Override
   public TextRange getContentRange() throws EditorException
   {
      // The end is exclusive, so "abc" gives 0 to 3.
      return new EditorTextRange(0, mTextArea.getText().length());
   }

   @Override
   public void selectRange(TextRange range) throws EditorException
   {
      EditorTextRange textRange = (EditorTextRange)range;
      mTextArea.select(textRange.getStart(), textRange.getEnd());
   }

   private DocumentListener createDocumentListener()
   {
      return new DocumentListener()
      {
         @Override
         public void removeUpdate(DocumentEvent e)
         {
            // Replacing text with setText can raise both a removal and an insertion, so one
            // setContent may fire onContentChanged more than once.
            fireContentChanged();
         }

         @Override
         public void insertUpdate(DocumentEvent e)
         {
            fireContentChanged();
         }

         @Override
         public void changedUpdate(DocumentEvent e)
         {
            fireContentChanged();
         }
      };
   }

   private CaretListener createCaretListener()
   {
      return new CaretListener()
      {
         @Override
         public void caretUpdate(CaretEvent ce)
         {
            // Caret changes made in code, such as setCaretPosition(0) in setContent, also reach
            // cursorMoved.
            for (Iterator it = mEditorListeners.iterator(); it.hasNext();)
            {
               EditorListener listener = (EditorListener)it.next();
               listener.cursorMoved();
            }
         }
      };
   }

   private KeyAdapter createKeyListener()
   {
      return new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent event)
         {
            for (Iterator it = mEditorListeners.iterator(); it.hasNext();)
            {
               EditorListener listener = (EditorListener)it.next();
               // Each listener gets a KeyStroke built from the event's key code and modifiers.
               listener.keyPressed(KeyStroke.getKeyStrokeForEvent(event));
            }
         }
      };
   }

   private void fireContentChanged()
   {
      for (Iterator it = mEditorListeners.iterator(); it.hasNext();)
      {
         EditorListener listener = (EditorListener)it.next();
         listener.onContentChanged();
      }
   }

   private void surroundSelection(String PRE, String POST)
   {
      // Each call only adds tags and never removes them. replaceSelection leaves no selection, so
      // calling again right after wrapping "x" in <b> inserts an empty "<b></b>" at the caret.
      String textToInsert = mTextArea.getSelectedText();
      if (textToInsert == null)
      {
         textToInsert = "";
      }

      mTextArea.replaceSelection(PRE + textToInsert + POST);
   }

   private static void doNoop(String message)
   {
      // Only logs the message as a trace and leaves the editor state untouched.
      DebugUtilities.printTrace(message);
   }

   @Override
   public void dispose()
   {
      // Nothing to do, let the GC handle it, dude.
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isDocumentEmpty() throws EditorException
   {
      // Text made only of whitespace counts as empty.
      return StringUtils.isBlank(mTextArea.getText());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isSelectionAtStartOfDocument() throws EditorException
   {
      // Only the caret offset is tested, not the start of the selection.
      return mTextArea.getCaretPosition() == 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isStartOfDocument(TextRange range) throws EditorException
   {
      return ((EditorTextRange)range).getStart() == 0;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isEndOfDocument(TextRange range) throws EditorException
   {
      // Uses the same exclusive-end convention as getContentRange.
      return ((EditorTextRange)range).getEnd() == mTextArea.getText().length();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void fieldSafeDelete(boolean shouldDeleteField) throws EditorException
   {
      // Nothing to do; intentionally left blank
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isDirty()
   {
      // Returns false until the first setContent. After that any difference from the baseline
      // counts, so typing into "abc" gives true and deleting back to "abc" gives false again.
      return mInitialContent == null ? false : !StringCheck.stringsEqual(mInitialContent, mTextArea.getText());
   }

}
