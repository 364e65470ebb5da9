package com.syrobex.authenticationproxy.lib;

/**
 * Exception used for errors encountered during decryption
 */
public class DecryptionException extends Exception {

    /**
     * Accepts only an Exception as cause, so an Error cannot be wrapped here.
     */
    public DecryptionException(String message, Exception cause) {
        super(message, cause);
    }

    public DecryptionException(String message) {
        super(message);
    }
}
