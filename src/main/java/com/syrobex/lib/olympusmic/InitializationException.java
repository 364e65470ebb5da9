/*
 * Checked exception that OlympusMicCommunicator.initialize throws when the connection fails.
 */
package com.syrobex.lib.olympusmic;

public class InitializationException extends OlympusMicException {
    public InitializationException(String message) {
        super(message);
    }
}
