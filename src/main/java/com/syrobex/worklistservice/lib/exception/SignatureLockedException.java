/*
 * Signing-service exception for a locked signature that keeps the lock owner beside the message;
 * the two-argument constructor delegates to the three-argument one with a null cause.
 */
package com.syrobex.worklistservice.lib.exception;

public class SignatureLockedException
    extends SigningServiceException {

  private final String mlockOwner;

  public SignatureLockedException(final String lockOwner, final String message) {
    this(lockOwner, message, null);
  }

  public SignatureLockedException(final String lockOwner, final String message, final Throwable t) {
    super(message, t);
    mlockOwner = lockOwner;
  }

  public String getlockOwner() {
    return mlockOwner;
  }
}
