/*
 * Checked exception thrown by ReportRisConverter methods, built from a message alone or from a
 * message and its underlying cause.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

@SuppressWarnings("serial")
public class ReportRisConverterException extends Exception {

  public ReportRisConverterException(String message, Throwable cause) {
    super(message, cause);
  }

  public ReportRisConverterException(String message) {
    super(message);
  }
}
