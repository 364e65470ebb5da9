/*
 * Checked exception thrown by document converters when input can't be converted; each constructor
 * passes its message and/or cause straight to Exception.
 */
package com.syrobex.core.documentconversion.lib;

public class DocumentConversionException extends Exception {

  private static final long serialVersionUID = 3418346531605093657L;

  public DocumentConversionException() {
    super();
  }

  public DocumentConversionException(String message) {
    super(message);
  }

  public DocumentConversionException(Throwable cause) {
    super(cause);
  }

  public DocumentConversionException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
