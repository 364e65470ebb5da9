/*
 * Service exception for a failed audio upload, built from a message alone or a message plus its
 * cause.
 */
package com.syrobex.worklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class AudioUploadServiceException extends ServiceException {
  public AudioUploadServiceException(final String s) {
    super(s);
  }

  public AudioUploadServiceException(final String s, final Throwable throwable) {
    super(s, throwable);
  }
}
