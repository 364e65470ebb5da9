/*
 * A plain checked exception whose four constructors pass straight to Exception; its public
 * (String, Throwable) constructor fits what JobResultProviderHelper requires of a domain exception
 * type.
 */
package com.syrobex.core.scheduling.lib;

public class JobTimeoutException extends Exception {

    private static final long serialVersionUID = 668017528221038214L;

    public JobTimeoutException() {
        super();
    }

    public JobTimeoutException( final String message, final Throwable cause ) {
        super( message, cause );
    }

    public JobTimeoutException( final String message ) {
        super( message );
    }

    public JobTimeoutException( final Throwable cause ) {
        super( cause );
    }

}
