/*
 * A checked exception, since it extends Exception directly, used as the error type of the
 * diagnostics job results; each constructor passes its message and cause straight to Exception.
 */
package com.syrobex.core.ipc.lib;

public class ApplicationDiagnosticsException extends Exception {
  private static final long serialVersionUID = -2884870068468829402L;

  public ApplicationDiagnosticsException() {
    super();
  }

  public ApplicationDiagnosticsException(String message, Throwable cause) {
    super(message, cause);
  }

  public ApplicationDiagnosticsException(String message) {
    super(message);
  }

  public ApplicationDiagnosticsException(Throwable cause) {
    super(cause);
  }
}
