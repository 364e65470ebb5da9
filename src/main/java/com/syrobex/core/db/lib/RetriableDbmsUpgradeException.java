/*
 * DatabaseException subtype that marks a failed upgrade as retryable. Its four constructors pass
 * the message and cause straight to the superclass.
 */
package com.syrobex.core.db.lib;

/**
 * Thrown when an upgrade process fails but may be retried.
 */
public class RetriableDbmsUpgradeException extends DatabaseException
{
    private static final long serialVersionUID = 566631130496511111L;

    public RetriableDbmsUpgradeException()
    {
        super();
    }

    public RetriableDbmsUpgradeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RetriableDbmsUpgradeException(String message)
    {
        super(message);
    }

    public RetriableDbmsUpgradeException(Throwable cause)
    {
        super(cause);
    }
}
