package com.syrobex.rwl.integration.multimethodreporting.exception;

/**
 * Exception thrown in case of a Multi*Modal error.
 */
public class MultiMethodReportingException extends Exception
{
  /**
   * Constructs a new MultiMethodReportingException.
   * 
   * @param message
   *          the error message
   */
  public MultiMethodReportingException(final String message)
  {
    super(message);
  }

  /**
   * Constructs a new MultiMethodReportingException.
   * 
   * @param message
   *          the error message
   * @param cause
   *          the error cause
   */
  public MultiMethodReportingException(final String message, final Exception cause)
  {
    // This overload accepts only an Exception; the Throwable overload below covers errors as well.
    super(message, cause);
  }

  /**
   * Constructs a new MultiMethodReportingException.
   * 
   * @param cause
   *          the error cause
   */
  public MultiMethodReportingException(final Exception cause)
  {
    // Without its own message, the message is derived from the cause's toString.
    super(cause);
  }

  /**
   * Constructs a new MultiMethodReportingException.
   * 
   * @param message
   *          the message
   * @param cause
   *          the cause
   */
  public MultiMethodReportingException(final String message, final Throwable cause)
  {
    // Lets Errors and other non-Exception throwables be chained as the cause.
    super(message, cause);
  }
}
