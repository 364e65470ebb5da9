/*
 * Checked exception that wraps the cause of a failed fetch.
 */
package com.syrobex.lib.desktoputilities.persistence;

public class FetcherException extends Exception {
	
	public FetcherException( final Throwable pCause ) {
		super( pCause );
	}
	
}
