/*
 * Checked exception that wraps a failed audio player call with a message.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

public class AudioPlayerException extends Exception {

    public AudioPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
