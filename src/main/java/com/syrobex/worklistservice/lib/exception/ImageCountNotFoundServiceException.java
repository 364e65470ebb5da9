/*
 * Service exception for an image count that was not found, built only by wrapping a cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class ImageCountNotFoundServiceException extends ServiceException {
  public ImageCountNotFoundServiceException(final Throwable cause) {
    super(cause);
  }
}
