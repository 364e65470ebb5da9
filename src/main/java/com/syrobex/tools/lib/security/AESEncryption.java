package com.syrobex.tools.lib.security;

import Security.Encrypter;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption implementation.
 */
public class AESEncryption implements Encryption {

  private final SecretKey mSecret;

  private final Cipher mChipher;

  /**
   * Creates an AES encryption object.
   *
   * @param key AES shared private key. A key size of 128 bits should be available on all Java
   *            platforms. 192-bit and 256-bit keys can be used if the Java Cryptography Extension
   *            (JCE) Unlimited Strength jurisdiction policy files are installed.
   */
  public AESEncryption(byte[] key) throws EncryptionException {
    mSecret = new SecretKeySpec(key, "AES");
    try {

      //need to use CBC mode to ensure confidentiality
      mChipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    } catch (Exception e) {
      throw new EncryptionException("Failed to create an AESEncryption object.", e);
    }
  }

  /**
   * Encrypts plain text using provided key and CBC mode.
   *
   * @param plainText Data to encrypt.
   * @return encrypted data. The iv is prepended to the plain text before encryption.
   * @throws EncryptionException When encryption fails.
   */
  public byte[] encrypt(final String plainText) throws EncryptionException {

    try {

      // No IV is passed, so the provider generates a fresh one on each init. The shared cipher
      // field makes one instance unusable from two threads at once.
      mChipher.init(Cipher.ENCRYPT_MODE, mSecret);

      //CBC requires the IV to decrypt. Instead of passing it separately, the IV is prepended
      //to the plain text, so the decrypting side can use an arbitrary IV and drop the first
      //decrypted block.
      byte[] iv = mChipher.getParameters().
          getParameterSpec(IvParameterSpec.class).getIV();

      // UTF-8 makes the bytes independent of the platform charset, so the decrypting side receives
      // these exact bytes.
      byte[] plainTextBytes = plainText.getBytes("UTF-8");
      byte[] ivAndTextBytes = new byte[plainTextBytes.length + iv.length];

      //prepend iv
      System.arraycopy(iv, 0, ivAndTextBytes, 0, iv.length);
      System.arraycopy(plainTextBytes, 0, ivAndTextBytes, iv.length, plainTextBytes.length);

      // The IV is not stored in the clear. Example: 5 text bytes plus a 16-byte IV gives 21 bytes,
      // padded to 32 bytes of output.
      byte[] result = mChipher.doFinal(ivAndTextBytes);

      return result;      
    } catch (Exception e) {
      throw new EncryptionException("Failed to encrypt text.", e);
    }
  }

  /**
   * Encrypts plain text and converts encrypted data to Base64 string.
   *
   * @param plainText Data to encrypt.
   * @return Base64 string encoded encrypted data.
   * @throws EncryptionException When encryption fails.
   */
  public String encryptToBase64(final String plainText) throws EncryptionException {

    // The encoded bytes are turned into a String with the platform default charset.
    return new String(Encrypter.base64Encode(encrypt(plainText)));
  }
}
