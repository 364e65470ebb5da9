/*
 * Service exception for a workflow failure, built from a message alone or a message plus its
 * underlying cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class WorkflowServiceException extends ServiceException {
  public WorkflowServiceException(final String message) {
    super(message);
  }

  public WorkflowServiceException(final String message, final Throwable t) {
    super(message, t);
  }
}
