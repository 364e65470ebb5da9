/*
 * Turns the site's Base64 secret key into an AES key by decrypting it with the fixed
 * ENCRYPTION_KEY constant. That AES key then encrypts outgoing message text to Base64.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import com.syrobex.tools.lib.security.AESDecryption;
import com.syrobex.tools.lib.security.AESEncryption;
import com.syrobex.tools.lib.security.EncryptionException;

import java.io.IOException;

public class Voice2DoxSecurity {
    public static final byte[] ENCRYPTION_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private final AESEncryption mEncryptor;

    /**
     * Bad Base64 or a failed decryption surface as IOException or EncryptionException, and startUp
     * reports these with different messages.
     */
    public Voice2DoxSecurity(String secretKey) throws EncryptionException, IOException {
        AESDecryption decryptor = new AESDecryption(ENCRYPTION_KEY);
        byte[] password = decryptor.decryptFromBase64(secretKey);
        mEncryptor = new AESEncryption(password);
    }

    /**
     * Returns the Base64 form of the AES-encrypted message.
     */
    public String encodeMessage(String message) throws EncryptionException {
        return mEncryptor.encryptToBase64(message);
    }
}
