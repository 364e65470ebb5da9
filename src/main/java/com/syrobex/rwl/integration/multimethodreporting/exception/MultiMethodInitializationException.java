package com.syrobex.rwl.integration.multimethodreporting.exception;

/**
 * Exception thrown in case of an application initializing failure.
 */
public class MultiMethodInitializationException extends Exception
{

  /**
   * Constructs a new MultiMethodInitializationException.
   * 
   * @param cause
   *          the cause
   */
  public MultiMethodInitializationException(final Exception cause)
  {
    // Wraps the cause without a message of its own, so the message is taken from the cause's
    // toString.
    super(cause);
  }

  /**
   * Constructs a new MultiMethodInitializationException.
   * 
   * @param message
   *          the message
   * @param cause
   *          the cause
   */
  public MultiMethodInitializationException(final String message, final Exception cause)
  {
    // Keeps both an explanatory message and the underlying cause for the stack trace.
    super(message, cause);
  }

  /**
   * Constructs a new MultiMethodInitializationException.
   * 
   * @param message
   *          the message
   */
  public MultiMethodInitializationException(final String message)
  {
    // Used where the failure has no underlying exception to chain.
    super(message);
  }
}
