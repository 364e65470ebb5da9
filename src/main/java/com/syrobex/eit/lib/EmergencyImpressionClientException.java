package com.syrobex.eit.lib;

/**
 * Thrown when an emergency impression cannot be sent to the server or the server refuses it.
 */
@SuppressWarnings("serial")
public abstract class EmergencyImpressionClientException extends Exception {

    /**
     * The class is abstract, so callers can catch this type while only subclasses are thrown.
     */
    public EmergencyImpressionClientException(String message) {
        super(message);
    }

    public EmergencyImpressionClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
