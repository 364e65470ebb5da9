package com.syrobex.lib.mmodal;

/**
 * Thrown when the object identifier associated to a quick text is either null or invalid.
 *
 */
public class InvalidQuickTextIdentifierException extends QuickTextRepositoryException {

  /**
   * Its message states whether the identifier is missing or unknown.
   */
  public InvalidQuickTextIdentifierException(String pMessage) {

    super(pMessage);
  }
}
