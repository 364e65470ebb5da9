/*
 * Checked exception with a message and optional cause; the communicator logs it rather than
 * rethrowing it.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

public class InitializationException extends Exception
{
	public InitializationException( final String message )
	{
		super( message );
	}

	public InitializationException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
