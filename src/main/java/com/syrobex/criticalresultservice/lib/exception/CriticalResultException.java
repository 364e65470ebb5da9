package com.syrobex.criticalresultservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Thrown when there is a problem applying the critical results
 *
 */
public class CriticalResultException extends ServiceException {

    /**
     * This is the only constructor, so a cause argument must always be given, though it may be
     * null.
     */
    public CriticalResultException( String message, Exception cause ) {
        super( message, cause );
    }

}
