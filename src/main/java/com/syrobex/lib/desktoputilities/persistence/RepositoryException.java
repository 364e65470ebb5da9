/*
 * Checked exception for a failed repository operation, keeping both the message and the cause.
 */
package com.syrobex.lib.desktoputilities.persistence;

public class RepositoryException extends Exception {

	public RepositoryException( final String pMessage, final Exception pSource ) {
		super( pMessage, pSource );
	} }
