package com.syrobex.lib.mmodal;

/**
 * Thrown when no Author is associated with a given pacs user.
 */
public class NoAuthorForUserException extends Exception {

  /**
   * The message names the PACS user that has no author.
   */
  public NoAuthorForUserException(String pMessage) {
    super(pMessage);
  }
}
