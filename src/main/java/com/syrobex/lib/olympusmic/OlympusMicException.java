/*
 * Checked base exception for these classes, carrying only a message.
 */
package com.syrobex.lib.olympusmic;

public class OlympusMicException extends Exception {
    public OlympusMicException(String message) {
        super(message);
    }
}
