/*
 * Service exception for a failed worklist query, built from a message, a message with a cause, or
 * a bare cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class WorklistQueryServiceException extends ServiceException {
  public WorklistQueryServiceException(final String s) {
    super(s);
  }

  public WorklistQueryServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }

  public WorklistQueryServiceException(final Throwable throwable) {
    super(throwable);
  }
}
