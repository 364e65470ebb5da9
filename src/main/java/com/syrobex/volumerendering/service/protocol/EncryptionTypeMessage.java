/*
 * Holds the encryption type sent before connection setup as its wire integer: 1 for SSL, 0 for
 * none.
 */
package com.syrobex.volumerendering.service.protocol;

public class EncryptionTypeMessage {

    private static final int SSL = 1;
    private static final int NO_ENCRYPTION = 0;

    private final int mEncryptionType;

    public EncryptionTypeMessage(boolean isSsl) {
        mEncryptionType = isSsl ? SSL : NO_ENCRYPTION;
    }

    public EncryptionTypeMessage(int encryptionType) {
        // Keeps the wire value unchecked; isSsl is true only for 1.
        mEncryptionType = encryptionType;
    }

    /**
     * Required serialization method
     *
     * @return int indicating the encryption level
     */
    public int getEncryptionType() {
        return mEncryptionType;
    }

    public boolean isSsl() {
        return mEncryptionType == SSL;
    }
}
