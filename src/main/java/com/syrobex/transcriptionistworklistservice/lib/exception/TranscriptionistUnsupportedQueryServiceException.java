/*
 * ServiceException subtype for queries the service does not support. Both constructors pass the
 * message, and the cause when given, straight to ServiceException.
 */
package com.syrobex.transcriptionistworklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class TranscriptionistUnsupportedQueryServiceException extends ServiceException {

    public TranscriptionistUnsupportedQueryServiceException(String aExceptionName) {
        super(aExceptionName);
    }

    public TranscriptionistUnsupportedQueryServiceException(String aExceptionName, Throwable aCause) {
        super(aExceptionName, aCause);
    }

}
