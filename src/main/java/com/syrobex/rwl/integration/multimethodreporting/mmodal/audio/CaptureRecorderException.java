package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

/**
 * Thrown when a capture recorder task could not be executed.
 */
public class CaptureRecorderException extends RuntimeException {

    /**
     * Unchecked, unlike AudioPlayerException, so callers are not forced to catch it.
     */
    public CaptureRecorderException(Throwable cause) {
        super(cause);
    }
}
