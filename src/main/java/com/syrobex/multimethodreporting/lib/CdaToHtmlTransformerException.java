/*
 * Checked exception for failures when converting a CDA report to HTML; its three constructors take
 * a message, a cause, or both, and pass them straight to Exception.
 */
package com.syrobex.multimethodreporting.lib;

public class CdaToHtmlTransformerException
    extends Exception
{
    public CdaToHtmlTransformerException(final String inMsg)
    {
        super(inMsg);
    }

    public CdaToHtmlTransformerException(final Throwable inCause)
    {
        super(inCause);
    }

    public CdaToHtmlTransformerException(final String inMsg, final Throwable inCause)
    {
        super(inMsg, inCause);
    }
}
