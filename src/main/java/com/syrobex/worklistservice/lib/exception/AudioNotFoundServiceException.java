/*
 * Service exception for a missing audio resource, built from a message alone or a message plus its
 * cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class AudioNotFoundServiceException extends ServiceException {
  public AudioNotFoundServiceException(final String s) {
    super(s);
  }

  public AudioNotFoundServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }
}
