/*
 * Checked exception for a failed transfer, created with a message alone or with a message and a
 * cause.
 */
package com.syrobex.rwl.dictation.transfermanager;

public class TransferException extends Exception
{

    public TransferException( final String reason, final Exception parent )
    {
        super( reason, parent );
    }

    public TransferException( final String exceptionMessage  )
    {
        super( exceptionMessage );
    }
}
