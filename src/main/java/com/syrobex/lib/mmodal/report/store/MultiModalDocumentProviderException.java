/*
 * Checked exception for documents that could not be delivered. retrieveAvailableWorktypes wraps
 * any failure in one and keeps the original as the cause.
 */
package com.syrobex.lib.mmodal.report.store;

/**
 * Represents a failure to deliver available documents. Preferably specialized.
 */
public class MultiModalDocumentProviderException extends Exception
{
	public MultiModalDocumentProviderException(final String message)
	{
		super(message);
	}

	public MultiModalDocumentProviderException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	public MultiModalDocumentProviderException(final Throwable cause)
	{
		super(cause);
	}
}
