/*
 * Signing-service exception for a signature that cannot be found, built from a message with or
 * without a cause.
 */
package com.syrobex.worklistservice.lib.exception;

public class SignatureNotFoundException
    extends SigningServiceException {

  public SignatureNotFoundException(final String message) {
    super(message);
  }

  public SignatureNotFoundException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
