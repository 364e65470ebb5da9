/*
 * Checked exception for failures talking to WinScribe; the two-argument form keeps the underlying
 * cause.
 */
package com.syrobex.rwl.integration.winscribe;

public class WinscribeException extends Exception {
  public WinscribeException(String message) {
    super(message);
  }

  public WinscribeException(String message, Throwable inner) {
    super(message, inner);
  }
}
