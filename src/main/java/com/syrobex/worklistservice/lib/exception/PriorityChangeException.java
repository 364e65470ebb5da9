/*
 * Service exception for a failed priority change, built from a message alone or a message with its
 * cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class PriorityChangeException extends ServiceException {
  public PriorityChangeException(final String s) {
    super(s);
  }

  public PriorityChangeException(final String s, final Throwable throwable) {
    super(s, throwable);
  }

}
