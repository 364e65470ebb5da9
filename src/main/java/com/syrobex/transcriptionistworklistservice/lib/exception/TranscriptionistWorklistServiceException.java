/*
 * ServiceException subtype for general worklist service errors. Both constructors forward a
 * message and an optional cause unchanged.
 */
package com.syrobex.transcriptionistworklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class TranscriptionistWorklistServiceException extends ServiceException {

    public TranscriptionistWorklistServiceException(String aExceptionName) {
        super(aExceptionName);
    }

    public TranscriptionistWorklistServiceException(String aExceptionName, Throwable aCause) {
        super(aExceptionName, aCause);
    }

}
