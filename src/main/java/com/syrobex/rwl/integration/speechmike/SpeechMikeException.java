/*
 * Checked exception thrown by SpeechMikeControlCommunicator.speechMikeCall, which keeps the
 * underlying failure as its cause.
 */
package com.syrobex.rwl.integration.speechmike;

public class SpeechMikeException extends Exception {

    public SpeechMikeException(Throwable cause) {
        super(cause);
    }

    public SpeechMikeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpeechMikeException(String message) {
        super(message);
    }
}
