/*
 * Signals unusable quick text content, with a message supplied by the caller.
 */
package com.syrobex.lib.mmodal;

public class InvalidQuickTextContentException extends QuickTextRepositoryException {

  public InvalidQuickTextContentException(String pMessage) {

    super(pMessage);
  }
}
