package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;

/**
 * Reply to one call, matched to it by the call's RPC id.
 */
public class Response extends DataPacket {
    private final Throwable mThrowable;
    private final Serializable mResult;

    /**
     * Can have a result or a throwable, but not both.
     */
    public Response (Serializable result, Throwable throwable, Call associatedCall) {
        super(true, associatedCall.getRpcId());
        // Both may be null, which means the call returned null.
        if (result != null && throwable != null) {
            throw new IllegalArgumentException 
            ("A function can't throw an exception and return a result at the same time.");
        }
        mThrowable = throwable;
        mResult = result;
    }
    
    /**
     * @return true iff this is a server responding that the call should throw an exception
     */
    public boolean isException() {
        // Depends only on the throwable, so a null result with no throwable counts as success.
        return mThrowable != null;
    }
    
    public Serializable getResult() {
        return mResult;
    }
    
    /**
     * @return throwable or null if there is not one. 
     */
    public Throwable getThrowable() {
        return mThrowable;
    }
    
    
}
