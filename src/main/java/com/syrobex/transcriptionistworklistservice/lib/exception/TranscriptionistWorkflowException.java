/*
 * ServiceException subtype for workflow failures. Its four constructors mirror ServiceException's
 * and pass the message and cause through unchanged. The locking subclass builds on the no-argument
 * form.
 */
package com.syrobex.transcriptionistworklistservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class TranscriptionistWorkflowException extends ServiceException {

    public TranscriptionistWorkflowException(final Exception aCause) {
        super(aCause);
    }

    public TranscriptionistWorkflowException(final String aMessage) {
        super(aMessage);
    }

    public TranscriptionistWorkflowException() {
        super();
    }
    
    public TranscriptionistWorkflowException(String aMessage, final Exception aCause) {
        super(aMessage, aCause);
    }
}
