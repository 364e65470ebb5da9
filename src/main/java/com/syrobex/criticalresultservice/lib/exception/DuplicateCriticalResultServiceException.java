package com.syrobex.criticalresultservice.lib.exception;

/**
 * Thrown when there is a problem generating a changed communication follow up
 *
 */
public class DuplicateCriticalResultServiceException extends CriticalResultException {

    /**
     * Raised for duplicate follow-ups; it is registered only in protocol 2.
     */
    public DuplicateCriticalResultServiceException( String message, Exception cause ) {
        super( message, cause );
    }

}
