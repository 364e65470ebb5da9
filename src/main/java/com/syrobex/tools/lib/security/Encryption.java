package com.syrobex.tools.lib.security;

/**
 * Interface for encryption approach.
 */
public interface Encryption {

  /**
   * Encrypts plain text.
   *
   * @param plainText Data to encrypt.
   * @return encrypted data.
   * @throws EncryptionException When encryption fails.
   */
  byte[] encrypt(final String plainText) throws EncryptionException;

  /**
   * Encrypts plain text and converts encrypted data to Base64 string.
   *
   * @param plainText Data to encrypt.
   * @return Base64 string encoded encrypted data.
   * @throws EncryptionException When encryption fails.
   */
  String encryptToBase64(final String plainText) throws EncryptionException;
}
