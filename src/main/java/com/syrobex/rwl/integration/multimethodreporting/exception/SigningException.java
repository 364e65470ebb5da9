package com.syrobex.rwl.integration.multimethodreporting.exception;

/**
 * Exception thrown when signing a report has failed.
 */
public class SigningException extends Exception
{

  /**
   * Constructs a new SigningException.
   * 
   * @param message
   *          failure message
   * @param cause
   *          failure cause
   */
  public SigningException(final String message, final Throwable cause)
  {
    // Always built with a message and the cause that made signing fail.
    super(message, cause);
  }
}
