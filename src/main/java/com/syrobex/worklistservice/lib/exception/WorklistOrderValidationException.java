/*
 * Checked exception, outside the ServiceException family, naming the worklist order property that
 * failed validation and the reason it failed.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.datamodels.ModelProperty;

public class WorklistOrderValidationException extends Exception {

  /**
   * Reason values a caller can pass; NULL is the default.
   */
  public static final String NULL = "null";
  public static final String EMPTY = "empty";

  private final ModelProperty mProperty;
  private final String mFailureReason;

  public WorklistOrderValidationException(final ModelProperty property) {
    this(property, NULL);
  }

  /**
   * No message reaches Exception, so getMessage returns null; read getProperty and
   * getFailureReason instead.
   */
  public WorklistOrderValidationException(final ModelProperty property, final String failureReason) {
    mProperty = property;
    mFailureReason = failureReason;
  }

  public ModelProperty getProperty() {
    return mProperty;
  }

  public String getFailureReason() {
    return mFailureReason;
  }

}
