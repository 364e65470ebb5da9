/*
 * Workflow exception that carries a lock owner and a lock type as plain strings. Its constructor
 * implicitly calls the no-argument super constructor, so it has no message or cause.
 */
package com.syrobex.transcriptionistworklistservice.lib.exception;

public class TranscriptionistWorkflowLockingException extends TranscriptionistWorkflowException {
    private final String mLockOwner;
    private final String mLockType;
    
    public TranscriptionistWorkflowLockingException(final String aLockOwner, final String aLockType) {
        mLockOwner = aLockOwner;
        mLockType = aLockType;
    }
    
    public String getLockOwner() {
        return mLockOwner;
    }
    
    public String getLockType() {
        return mLockType;
    }
}
