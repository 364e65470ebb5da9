package com.syrobex.authenticationproxy.lib;

/**
 * AuthenticationProxyException
 */
public class AuthenticationProxyUtils$AuthenticationProxyException extends Exception {

    /**
     * Constructor
     *
     * @param message The error message
     */
    public AuthenticationProxyUtils$AuthenticationProxyException( String message ) {
        // Only the message is recorded; getCause() returns null unless initCause is called later.
        super( message );
    }

    /**
     * Constructor
     *
     * @param message The error message
     * @param cause The underlying cause
     */
    public AuthenticationProxyUtils$AuthenticationProxyException( String message, Throwable cause ) {
        // Keeps the underlying cause so the stack trace shows where the failure began.
        super( message, cause );
    }
}
