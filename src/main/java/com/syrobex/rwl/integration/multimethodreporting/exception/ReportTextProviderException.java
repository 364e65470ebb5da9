package com.syrobex.rwl.integration.multimethodreporting.exception;

/**
 * Exception thrown when the report text cannot be fetched when needed.
 */
public class ReportTextProviderException extends Exception
{
  /**
   * Constructs a new ReportTextProviderException.
   * 
   * @param message
   *          the exception message
   * @param cause
   *          the cause
   */
  public ReportTextProviderException(final String message, final Throwable cause)
  {
    // The only constructor, so every instance carries both a message and a cause.
    super(message, cause);
  }
}
