/*
 * Checked exception that editor operations throw, built from a message, a cause or both.
 */
package com.syrobex.lib.desktoputilities.editor;

public class EditorException extends Exception {

  public EditorException(String message) {
    super(message);
  }

  public EditorException(Throwable cause) {
    super(cause);
  }

  public EditorException(String message, Throwable cause) {
    super(message, cause);
  }
}
