package com.syrobex.authenticationproxy.lib;

/**
 * AuthenticationProxyException
 */
public class AuthenticationProxyUtilsAuthenticationProxyException extends Exception {

    /**
     * Constructor
     *
     * @param message The error message
     */
    public AuthenticationProxyUtilsAuthenticationProxyException( String message ) {
        // Only the message is recorded; getCause() returns null unless initCause is called later.
        super( message );
    }

    /**
     * Constructor
     *
     * @param message The error message
     * @param cause The underlying cause
     */
    public AuthenticationProxyUtilsAuthenticationProxyException( String message, Throwable cause ) {
        // Keeps the underlying cause so the stack trace shows where the failure began.
        super( message, cause );
    }
}
