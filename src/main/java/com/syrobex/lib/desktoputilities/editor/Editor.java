package com.syrobex.lib.desktoputilities.editor;

import java.awt.Component;
import java.util.List;

/**
 * Operations on the rich text editor; each call that touches content may throw EditorException.
 */
public interface Editor {

  void addEditorListener(EditorListener editorListener);

  Component getComponent();

  void resetContent() throws EditorException;

  EditorContent getReport() throws EditorException;

  /**
   * Sets a template containing formatting information. The values of the template will be ignored.
   *
   * @param template the template to set
   * @throws EditorException if a problem occurs during the transaction
   */
  void setTemplate(EditorContent template) throws EditorException;

  void setContent(EditorContent content) throws EditorException;

  EditorContent getContent() throws EditorException;

  /**
   * Returns only the content within the given range.
   */
  EditorContent getContent(TextRange range) throws EditorException;

  /**
   * Replaces a desired range with new content.
   *
   * @param textRange the zone to replace
   * @param mediaContent the new content
   * @throws EditorException if an error occurs
   */
  void replaceContent(TextRange textRange, EditorContent mediaContent) throws EditorException;

  /**
   * Inserts at the current position the given content.
   *
   * @param content the content to insert
   * @param paste a paste operation will be performed when true
   * @return a text position to the inserted content.
   * @throws EditorException if an error occurs
   */
  TextRange insertContent(EditorContent content, boolean paste) throws EditorException;

  /**
   * Inserts plain text at the current position.
   */
  void insertText(String text) throws EditorException;

  /**
   * This method will set the text size for the editable fields.
   *
   * @param size - size to apply.
   * @throws EditorException
   */
  void setTextSize(DefaultEditorWrapper.TextSize size) throws EditorException;

  /**
   * Editor-level enable; DefaultEditorWrapper also toggles the actions.
   */
  void setEnabled(boolean enabled) throws EditorException;

  void toggleBold() throws EditorException;

  void toggleUnderline() throws EditorException;

  void toggleSubSection() throws EditorException;

  void toggleItalic() throws EditorException;

  void toggleUnorderedList() throws EditorException;

  void toggleOrderedList() throws EditorException;

  void toggleSection() throws EditorException;

  /**
   * Inserts a table with the configuration set in the TableConfiguration parameter.
   *
   * @param configuration configuration of the table to be added
   * @throws EditorException if an error occurs
   */
  void insertTable(TableConfiguration configuration) throws EditorException;

  /**
   * Used by the redo and undo runnables in AbstractEditorActions.
   */
  void redo() throws EditorException;

  void undo() throws EditorException;

  void navigateToNextSection() throws EditorException;

  void navigateToPreviousSection() throws EditorException;

  void navigateToNextField() throws EditorException;

  void navigateToPreviousField() throws EditorException;

  /**
   * @return whether the editor cursor is in a protected area.
   * @throws EditorException
   */
  boolean isCursorInField() throws EditorException;

  /**
   * Returns the current selection or cursor position as a range.
   */
  TextRange getCurrentRange() throws EditorException;

  /**
   * Returns the range of the field that holds the cursor.
   */
  TextRange getCurrentFieldRange() throws EditorException;

  TextRange getContentRange() throws EditorException;

  void selectRange(TextRange range) throws EditorException;

  void setAdditionalContextMenuItems(List additionalItems) throws EditorException;

  /**
   * Reports whether the document has no content.
   */
  boolean isDocumentEmpty() throws EditorException;

  /**
   * Reports whether the content has changed since it was last set.
   */
  boolean isDirty() throws EditorException;

  boolean isSelectionAtStartOfDocument() throws EditorException;

  boolean isStartOfDocument(TextRange range) throws EditorException;

  boolean isEndOfDocument(TextRange range) throws EditorException;

  /**
   * If true the cursor will be trapped in a field when a delete occurs. If false the cursor will
   * move to a neighbouring field.
   *
   * @param useSafeDelete
   * @throws EditorException when an error occurs while changing delete behaviour.
   */
  void fieldSafeDelete(final boolean useSafeDelete) throws EditorException;

  /**
   * Method called to release resources associated with the Editor in a timely fashion.
   */
  void dispose();
}
