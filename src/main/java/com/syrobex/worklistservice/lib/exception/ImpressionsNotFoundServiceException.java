/*
 * Service exception for impressions that were not found; its single constructor needs a message
 * and a cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ImpressionsNotFoundServiceException extends ServiceException {
  public ImpressionsNotFoundServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }
}
