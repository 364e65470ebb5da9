package com.syrobex.tools.lib.security;

import Security.Encrypter;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption implementation.
 */
public class AESDecryption implements Decryption {
  private final SecretKey mSecret;

  private final Cipher mChipher;

  /**
   * Creates an AES decryption object.
   *
   * @param key AES shared private key. A key size of 128 bits should be available on all Java
   *            platforms. 192-bit and 256-bit keys can be used if the Java Cryptography Extension
   *            (JCE) Unlimited Strength jurisdiction policy files are installed.
   * @throws EncryptionException When the cipher cannot be created.
   */
  public AESDecryption(byte[] key) throws EncryptionException {
    mSecret = new SecretKeySpec(key, "AES");
    try {

      //need to use CBC mode to ensure confidentiality
      mChipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    } catch (Exception e) {
      throw new EncryptionException("Failed to create an AESDecryption object.", e);
    }

  }

  /**
   * Decrypts encrypted data only if it was encrypted using same key and in CBC mode.
   *
   * @param encrypted Data to decrypt.
   * @return The original data.
   * @throws EncryptionException When decryption fails.
   */
  public byte[] decrypt(final byte[] encrypted) throws EncryptionException {
    final int blockSize = 16;

    try {

      // The first ciphertext block serves as the IV. In CBC a wrong IV garbles only the first
      // decrypted block, which holds the IV the sender prepended and is dropped below.
      byte[] iv = new byte[blockSize];

      //read iv
      System.arraycopy(encrypted, 0, iv, 0, blockSize);

      //initialize cipher for decryption
      mChipher.init(Cipher.DECRYPT_MODE, mSecret, new IvParameterSpec(iv));
      byte[] decryptionResult = mChipher.doFinal(encrypted);

      //removed prepended iv
      byte[] originalData = new byte[decryptionResult.length - iv.length];
      System.arraycopy(decryptionResult, iv.length, originalData, 0, originalData.length);
      return originalData;

    } catch (Exception e) {
      throw new EncryptionException("Failed to decrypt data.", e);
    }
  }

  /**
   * Decrypts Base64-encoded encrypted data only if it was encrypted using same key and in CBC mode.
   *
   * @param base64Text Base64-encoded encrypted data.
   * @return The original data.
   * @throws EncryptionException When data to decrypt is null.
   * @throws IOException When invalid Base64 string is submitted.
   */
  public byte[] decryptFromBase64(final String base64Text) throws EncryptionException,
                                                                  IOException {
    if (base64Text == null) {
      throw new EncryptionException("Text to decrypt is null", new NullPointerException());
    }

    // Text that decodes to fewer than 16 bytes fails inside decrypt.
    return decrypt(Encrypter.base64Decode(base64Text));
  }

}
