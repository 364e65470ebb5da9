/*
 * Serializable value holding a reason string together with one SaveCommand: sign the report or
 * send it to a transcriptionist. Both fields are final and set only by the constructor.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import java.io.Serializable;

public class MultiMethodConfirmation implements Serializable
{
    
    private final String mReason;
    private final MultiMethodConfirmation$SaveCommand mCommand;
    
    public MultiMethodConfirmation(final String reason, final MultiMethodConfirmation$SaveCommand command)
    {
        this.mReason = reason;
        this.mCommand = command;
    }

    public String getReason()
    {
        return mReason;
    }
    
    public MultiMethodConfirmation$SaveCommand getCommand()
    {
        return mCommand;
    }
}
