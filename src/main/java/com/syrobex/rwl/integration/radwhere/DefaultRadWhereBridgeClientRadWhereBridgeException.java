package com.syrobex.rwl.integration.radwhere;

/**
 * The RadWhere bridge process could not carry out a request.
 */
@SuppressWarnings("serial")
public class DefaultRadWhereBridgeClientRadWhereBridgeException extends Exception {

    public DefaultRadWhereBridgeClientRadWhereBridgeException(String message) {
        super(message);
    }

    /**
     * The message comes from the cause, since Exception(Throwable) uses the cause's toString.
     */
    public DefaultRadWhereBridgeClientRadWhereBridgeException(Throwable cause) {
        super(cause);
    }
}
