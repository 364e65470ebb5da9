/*
 * Service exception for a workflow locking failure that keeps the lock state and the lock owner's
 * name next to the message. Both are fixed at construction, exposed by getters, and appended by
 * toString.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class WorkflowLockingException extends ServiceException {
  private final String mLockState;
  private final String mLockOwnerName;

  /**
   * Leaves state and owner null, so getter callers must allow for null.
   */
  public WorkflowLockingException() {
    super();
    mLockState = null;
    mLockOwnerName = null;
  }

  public WorkflowLockingException(final String message, final String lockState, final String ownerNameString) {
    super(message);
    mLockState = lockState;
    mLockOwnerName = ownerNameString;
  }

  public WorkflowLockingException(final String message, final String lockState, final String ownerNameString, final Exception e) {
    super(message, e);
    mLockState = lockState;
    mLockOwnerName = ownerNameString;
  }

  public String getLockState() {
    return mLockState;
  }

  public String getLockOwnerName() {
    return mLockOwnerName;
  }

  /**
   * With state "LOCKED" and owner "ann" the text ends " lock state = 'LOCKED' by 'ann'"; null
   * fields print as 'null'.
   */
  @Override
  public String toString() {
    return super.toString() + " lock state = '" + mLockState + "' by '" + mLockOwnerName + "'";
  }
}
