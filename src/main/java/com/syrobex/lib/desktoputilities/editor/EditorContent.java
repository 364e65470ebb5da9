package com.syrobex.lib.desktoputilities.editor;

/**
 * A simple wrapper to handle the report.
 *
 */
public class EditorContent {

  /**
   * Raw report text, kept as given and possibly null.
   */
  private final String mContent;

  public EditorContent(final String content) {
    mContent = content;
  }

  public String getContent() {
    return mContent;
  }

  @Override
  public String toString() {
    // Returns the raw text, so logging shows the whole report.
    return mContent;
  }
}
