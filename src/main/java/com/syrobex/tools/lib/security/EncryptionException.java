package com.syrobex.tools.lib.security;

/**
 * Thrown when error happens during data hiding (Encryption or decryption).
 */
public class EncryptionException extends Exception {

  /**
   * Creates an exception when error happens during data hiding (Encryption or decryption) .
   *
   * @param errorMessage Error message.
   * @param originalException The original exception if applicable
   */
  public EncryptionException(final String errorMessage, final Exception originalException) {

    // The cause is kept so callers can inspect the underlying cipher or encoding failure.
    super(errorMessage, originalException);
  }
}
