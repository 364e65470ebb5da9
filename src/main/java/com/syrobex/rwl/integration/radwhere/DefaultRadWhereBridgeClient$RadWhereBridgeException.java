package com.syrobex.rwl.integration.radwhere;

/**
 * The RadWhere bridge process could not carry out a request.
 */
@SuppressWarnings("serial")
public class DefaultRadWhereBridgeClient$RadWhereBridgeException extends Exception {

    public DefaultRadWhereBridgeClient$RadWhereBridgeException(String message) {
        super(message);
    }

    public DefaultRadWhereBridgeClient$RadWhereBridgeException(Throwable cause) {
        super(cause);
    }
}
