package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.EditorTextRange;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorText;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.EditorTextContent;
import com.syrobex.lib.desktoputilities.editor.htmleditor.text.TextType;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.SpellCheckerBridge;

import org.w3c.dom.Text;

/**
 * Bridge between the Java editor and the script running in the embedded HTML page; every edit,
 * caret and spell-check operation goes through it.
 */
public interface JavascriptHandle {

  /**
   * Do-nothing handle used before a page is loaded; queries return null, false, empty or
   * NULL_RANGE, so callers must tolerate those values.
   */
  public static final JavascriptHandle NOOP_HANDLE = new JavascriptHandle() {

    public void checkDocumentSpelling() {

    }

    public void removeAllSpellCheckTags() {

    }

    public void setBodyContent(String str) {

    }

    // Returns null, not an empty string, so callers must check before using the body.
    public String getBodyContent() {
      return null;
    }

    public void setJavascriptMember(String name, Object jsobject) {
      // Nothing to do

    }

    public void removeJavascriptMember(String name) {

    }

    public void dispose() {

    }

    public void setCaretPosition(Text text, int positionInNode) {

    }

    public void setCaretPosition(int position) {

    }

    public void printDomTree() {

    }

    public EditorTextRange replaceTextInRange(String text, EditorTextRange range) {
      // Returns NULL_RANGE rather than null, unlike insertHtmlAtCursor below.
      return EditorTextRange.NULL_RANGE;
    }

    public EditorTextRange replaceHtmlInRange(String html, EditorTextRange range) {
      return EditorTextRange.NULL_RANGE;
    }

    public EditorTextContent getEditorTextContent() {
      return null;
    }

    public void handlePossibleConcatenation() {

    }

    public boolean isCaretAtEndOfDocument() {
      return false;
    }

    public boolean setTextSelection(EditorTextRange range) {
      return false;
    }

    public void insertTextAtCursor(String text) {

    }

    public void deleteText(EditorTextRange range) {

    }

    public EditorTextRange insertHtmlAtCursor(String text) {
      // Returns null here, while the range replacements return NULL_RANGE; callers must handle
      // both.
      return null;
    }

    public TextType getCurrentTextType() {
      return TextType.Unknown;
    }

    public boolean executeCommand(String command, String value) {
      return false;
    }

    public boolean queryCommandState(String state) {
      return false;
    }

    public String getSelectedHtml() {
      // Empty string, not null, so callers can append the selection without a check.
      return "";
    }

    public void deleteSelection() {

    }

    public void trimSelection() {

    }

    // False means the key was not handled here, so the default key handling still runs.
    public boolean handleEnterPressed() {
      return false;
    }

    public boolean toggleUnorderedList() {
      return false;
    }

    public boolean handleBackSpace() {
      return false;
    }

    public boolean handleDelete() {
      return false;
    }

    public boolean handleCtrlLeft() {
      return false;
    }

    public void toggleSection() {

    }

    public void selectNextSection() {

    }

    public void selectPreviousSection() {

    }

    public boolean removeMisspelledTagInCurrentNode() {
      return false;
    }

    public void setSpellChecker(SpellCheckerBridge spellChecker) {

    }

    public void displayWarningNextToCurrentSection(String message) {

    }

    public void displayWarningNextToSection(String message, EditorText updatedSection) {

    }

    public void disableDragAndDropOnSections() {
    }

    public void removeParagraphParent() {

    }

    public void setEditorKeyListener(EditorKeyListener keyListener) {
    }
  };

  /**
   * Gives the page the spell checker it calls back into while checking words.
   */
  public abstract void setSpellChecker(SpellCheckerBridge spellChecker);

  /**
   * Exposes a Java object to page script under the given name; removeJavascriptMember takes the
   * same name away.
   */
  public abstract void setJavascriptMember(String name, Object jsobject);

  public abstract void removeJavascriptMember(String name);

  public abstract void setEditorKeyListener(EditorKeyListener keyListener);

  public abstract void displayWarningNextToCurrentSection(String message);

  public abstract void disableDragAndDropOnSections();

  /**
   * 
   * <b>Description:</b> <br>
   * Dynamically inserts a warning message next to the provided section.
   * 
   * @param message
   * @param editorText
   *          The section the warning applies to.
   * 
   *          <b>Threading Note:</b> <br>
   *          Must be run from the main thread.
   */
  public abstract void displayWarningNextToSection(String message, EditorText editorText);

  public abstract void removeParagraphParent();

  /**
   * <b>Description:</b> <br>
   * Cleans up content in the editor. Dynamically re-checks spelling of the entire document.
   * 
   */
  public abstract void checkDocumentSpelling();

  /**
   * <b>Description:</b> <br>
   * Removes spell check markup from the content in the editor.
   * 
   */
  public abstract void removeAllSpellCheckTags();

  public abstract boolean removeMisspelledTagInCurrentNode();

  public abstract void setCaretPosition(Text text, int positionInNode);

  public abstract void setCaretPosition(int position);

  public abstract void setBodyContent(String str);

  /**
   * 
   * <b>Description:</b><br>
   * Returns the body contents of the document.
   * 
   * @return the body contents of the document.
   * 
   *         <b>Threading Note:</b> <br>
   *         Must be run from the main thread.
   */
  public abstract String getBodyContent();

  public abstract void printDomTree();

  /**
   * 
   * <b>Description:</b> <br>
   * Start & End indexes should be relative to the text in the editor currently selected.
   * 
   * @param text
   *          to will be set
   * @param range
   *          the start, end indexes of the range.
   * 
   *          <b>Threading Note:</b> <br>
   *          Must be run from the main thread.
   * 
   * @return the new range that was replaced.
   */
  public abstract EditorTextRange replaceTextInRange(String text, EditorTextRange range);

  /**
   * Same contract as replaceTextInRange, but the string is inserted as markup instead of plain
   * text.
   */
  public abstract EditorTextRange replaceHtmlInRange(String html, EditorTextRange range);

  public abstract void deleteText(EditorTextRange range);

  /**
   * 
   * <b>Description:</b> <br>
   * Retrieve the parts of the editor.
   * 
   * @return The parts of the text.
   * 
   *         <b>Threading Note:</b> <br>
   *         Must be run from the main thread.
   */
  public abstract EditorTextContent getEditorTextContent();

  /**
   * Hook for the case where an edit may have merged two adjacent pieces of text.
   */
  public abstract void handlePossibleConcatenation();

  public abstract boolean isCaretAtEndOfDocument();

  /**
   * Returns whether the selection could be set to the given range.
   */
  public abstract boolean setTextSelection(EditorTextRange range);

  public abstract void insertTextAtCursor(String text);

  public abstract EditorTextRange insertHtmlAtCursor(String html);

  public abstract TextType getCurrentTextType();

  /**
   * Runs an editing command with an optional value and returns whether it succeeded.
   */
  public abstract boolean executeCommand(String command, String value);

  public abstract boolean queryCommandState(String state);

  public abstract String getSelectedHtml();

  public abstract void deleteSelection();

  public abstract void trimSelection();

  /**
   * The key handlers return true when they consumed the key, so the default action must not also
   * run.
   */
  public abstract boolean handleEnterPressed();

  public abstract boolean toggleUnorderedList();

  public abstract boolean handleBackSpace();

  public abstract boolean handleDelete();

  public abstract boolean handleCtrlLeft();

  public abstract void toggleSection();

  public abstract void selectNextSection();

  public abstract void selectPreviousSection();

  /**
   * Used to clean up all objects this class and subclasses have a reference too.
   */
  public abstract void dispose();
}
