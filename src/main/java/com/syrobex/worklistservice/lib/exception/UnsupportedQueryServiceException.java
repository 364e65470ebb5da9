/*
 * Service exception for a query that is not supported, built from a message alone or a message
 * with its underlying cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class UnsupportedQueryServiceException extends ServiceException {
  public UnsupportedQueryServiceException(final String s) {
    super(s);
  }

  public UnsupportedQueryServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }
}
