package Security;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts strings with a cipher and a key, writing the encrypted bytes as Base64 text.
 */
public class Encrypter
{
    private final SecretKey mKey;
    private final String mTransformation;

    private Encrypter(SecretKey key, String transformation)
    {
        mKey = key;
        mTransformation = transformation;
    }

    /**
     * @param key The pass phrase; its first eight UTF-8 bytes make the DES key
     */
    public static Encrypter getDesEncrypter(String key) throws GeneralSecurityException
    {
        // Arrays.copyOf cuts a longer phrase to eight bytes and pads a shorter one with zero
        // bytes, so DESKeySpec always gets the eight bytes it needs. Phrases that share their
        // first eight UTF-8 bytes give the same key.
        byte[] keyBytes = java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        return new Encrypter(secretKey, "DES/ECB/PKCS5Padding");
    }

    /** @return The UTF-8 bytes of the text encrypted, as Base64. */
    public String encrypt(String clearText) throws GeneralSecurityException
    {
        // A new Cipher on each call, because a Cipher holds state between init and doFinal;
        // sharing one would tie encrypt and decrypt to one thread.
        Cipher cipher = Cipher.getInstance(mTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        // Base64 output holds only ASCII characters, so decoding it as US-ASCII loses nothing.
        return new String(base64Encode(cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.US_ASCII);
    }

    /** Undoes encrypt. */
    public String decrypt(String encryptedText) throws GeneralSecurityException, IOException
    {
        Cipher cipher = Cipher.getInstance(mTransformation);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // A wrong key or altered text usually fails the padding check here with a
        // GeneralSecurityException.
        return new String(cipher.doFinal(base64Decode(encryptedText)), StandardCharsets.UTF_8);
    }

    public static byte[] base64Encode(byte[] data)
    {
        return Base64.getEncoder().encode(data);
    }

    /**
     * @throws IOException if the text is no Base64
     */
    public static byte[] base64Decode(String text) throws IOException
    {
        try
        {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped text decodes too.
            return Base64.getMimeDecoder().decode(text);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Not Base64: " + e.getMessage(), e);
        }
    }
}
