/*
 * Signals a failed Voice2Dox setup or message check as the framework's dictation-system
 * initialization exception.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;

public class Voice2DoxInitializationException extends DictationSystemFactoryDictationSystemInitializationException {
    /**
     * Callers in this package pass the same text as message and userMessage, with a null cause.
     */
    public Voice2DoxInitializationException(String message, Throwable cause, String userMessage) {
        super(message, cause, userMessage);
    }

    public Voice2DoxInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public Voice2DoxInitializationException(String message) {
        super(message);
    }
}
