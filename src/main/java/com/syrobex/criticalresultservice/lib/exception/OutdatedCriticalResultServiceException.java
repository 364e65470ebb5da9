package com.syrobex.criticalresultservice.lib.exception;

/**
 * Thrown when there is a problem applying the critical results
 *
 */
public class OutdatedCriticalResultServiceException extends CriticalResultException {

    /**
     * Raised for outdated data; it is registered only in protocol 2.
     */
    public OutdatedCriticalResultServiceException( String message, Exception cause ) {
        super( message, cause );
    }

}
