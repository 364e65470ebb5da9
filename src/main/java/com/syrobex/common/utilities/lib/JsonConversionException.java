package com.syrobex.common.utilities.lib;

/**
 * Thrown when a JSON document does not convert to the protobuf message asked for.
 */
public class JsonConversionException extends Exception {

    private static final long serialVersionUID = 2687204179535612842L;

    /**
     * The cause holds the parse or conversion failure.
     */
    public JsonConversionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
