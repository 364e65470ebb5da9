/*
 * Signing-service exception for a report that was not found, so handlers of
 * SigningServiceException also catch it.
 */
package com.syrobex.worklistservice.lib.exception;

public class ReportNotFoundException extends SigningServiceException {
  public ReportNotFoundException(final String s) {
    super(s);
  }

  public ReportNotFoundException(final String s, final Throwable throwable) {
    super(s, throwable);
  }
}
