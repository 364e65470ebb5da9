/*
 * Service exception about an emergency impression that keeps the lock owner beside the message; no
 * constructor takes a cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class EmergencyImpressionException extends ServiceException {
  private final String mLockOwner;

  public EmergencyImpressionException(final String message, final String lockOwner) {
    super(message);
    this.mLockOwner = lockOwner;
  }

  public String getLockOwner() {
    return mLockOwner;
  }
}
