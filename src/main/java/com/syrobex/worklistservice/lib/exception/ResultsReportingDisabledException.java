/*
 * Service exception built with no arguments; its constructor always supplies the fixed message
 * that results reporting is not enabled.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ResultsReportingDisabledException extends ServiceException {
  public ResultsReportingDisabledException() {
    super("Results Reporting is not enabled");
  }
}
