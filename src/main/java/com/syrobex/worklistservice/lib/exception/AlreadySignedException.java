/*
 * Signing-service failure for something already signed that keeps the signature owner next to the
 * message; the two-argument constructor passes a null cause.
 */
package com.syrobex.worklistservice.lib.exception;

public class AlreadySignedException
    extends SigningServiceException {

  private final String mSignatureOwner;

  public AlreadySignedException(final String signatureOwner, final String message) {
    this(signatureOwner, message, null);
  }

  public AlreadySignedException(final String signatureOwner, final String message, final Throwable t) {
    super(message, t);
    mSignatureOwner = signatureOwner;
  }

  public String getSignatureOwner() {
    return mSignatureOwner;
  }
}
