package com.syrobex.lib.mmodal;

/**
 * Superclass of all the exceptions that can be thrown by the quick text repository.
 *
 */
public class QuickTextRepositoryException extends Exception {

  /**
   * Catching this type catches every quick text validation failure.
   */
  public QuickTextRepositoryException(String pMessage) {

    super(pMessage);
  }
}
