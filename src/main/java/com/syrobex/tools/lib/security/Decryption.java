package com.syrobex.tools.lib.security;

import java.io.IOException;

/**
 * Interface for decryption approach.
 */
public interface Decryption {

  /**
   * Decrypts encrypted data only if it was encrypted using same key and in CBC mode.
   *
   * @param encrypted Data to decrypt.
   * @return The original data.
   * @throws EncryptionException When decryption fails.
   */
  byte[] decrypt(final byte[] encrypted) throws EncryptionException;

  /**
   * Decrypts Base64-encoded encrypted data only if it was encrypted using same key and in CBC mode.
   *
   * @param base64Encrypted Base64-encoded encrypted data.
   * @return The original data.
   * @throws EncryptionException When data to decrypt is null.
   * @throws IOException When invalid Base64 string is submitted.
   */
  byte[] decryptFromBase64(String base64Encrypted) throws EncryptionException,
                                                          IOException;
}
