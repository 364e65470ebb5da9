/*
 * Signals that a quick text name is already taken, using a fixed message.
 */
package com.syrobex.lib.mmodal;

public class DuplicateQuickTextNameException extends QuickTextRepositoryException {

  public DuplicateQuickTextNameException() {

    super("The quick text name is not unique.");
  }
}
