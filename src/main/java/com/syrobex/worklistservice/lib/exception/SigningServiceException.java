/*
 * Base type for the signing exceptions here (already signed, locked, inactive or missing
 * signatures, missing reports), built from a message and optional cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class SigningServiceException extends ServiceException {
  public SigningServiceException(final String message) {
    super(message);
  }

  public SigningServiceException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
