package com.syrobex.tools.lib.security;

import Security.Encrypter;

/**
 * Encrypts in-memory data with a single key.
 * encrypted data is base64(Xor(buffer, key))
 * XOR key is 129
 */
public class XOrEncryption implements Encryption {

  private int mKey;

  /**
   * The key is kept as an integer and XORed with each byte.
   */
  public XOrEncryption() {
    // 129 is 0x81, so only the top and bottom bit of each byte flip. Applying encrypt twice
    // returns the original bytes.
    mKey = 129;
  }

  /**
   * Encrypt data using XOr algorithm.
   *
   * @param stringToEncrypt The string to encrypt.
   * @return Encrypted byte array.
   */
  @Override
  public byte[] encrypt(final String stringToEncrypt) throws EncryptionException {
    // Uses the platform default charset, so both sides must share it to get the same bytes.
    byte[] bytes = stringToEncrypt.getBytes();
    byte[] encryptedData = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      byte encryptedByte = bytes[i];
      // The int result is narrowed back to a byte. Example: 'A' 0x41 ^ 0x81 gives 0xC0.
      encryptedByte = (byte) (encryptedByte ^ mKey);
      encryptedData[i] = encryptedByte;
    }
    return encryptedData;
  }

  /**
   * Encrypt a string of data using an XOR method and encode it with Base64.
   *
   * See {@link XOrEncryption} for more information.
   *
   * @param stringToEncrypt The string to encrypt.
   * @return A string of Base64 encoded data.
   */
  @Override
  public String encryptToBase64(final String stringToEncrypt) throws EncryptionException {
    return new String(Encrypter.base64Encode(encrypt(stringToEncrypt)));
  }
}
