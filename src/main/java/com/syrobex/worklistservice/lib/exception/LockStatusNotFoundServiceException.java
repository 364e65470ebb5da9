/*
 * Service exception for a lock status that could not be found, built from a message with or
 * without its cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class LockStatusNotFoundServiceException extends ServiceException {
  public LockStatusNotFoundServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }

  public LockStatusNotFoundServiceException(final String s) {
    super(s);
  }
}
