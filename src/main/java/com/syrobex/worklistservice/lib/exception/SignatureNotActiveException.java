/*
 * Signing-service exception for a signature that is not active, built from a message with or
 * without a cause.
 */
package com.syrobex.worklistservice.lib.exception;

public class SignatureNotActiveException
    extends SigningServiceException {

  public SignatureNotActiveException(final String message) {
    super(message);
  }

  public SignatureNotActiveException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
