/*
 * Service exception for a failed report upload, built from a message alone or a message plus its
 * cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ReportUploadServiceException extends ServiceException {
  public ReportUploadServiceException(final String s) {
    super(s);
  }

  public ReportUploadServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }
}
