/*
 * Service exception for a failure to link orders, built by wrapping a bare cause, a message with a
 * cause, or a message alone.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class OrderLinkingException extends ServiceException {
  public OrderLinkingException(final Throwable throwable) {
    super(throwable);
  }

  public OrderLinkingException(final String s, final Throwable throwable) {
    super(s, throwable);
  }

  public OrderLinkingException(final String s) {
    super(s);
  }
}
