/*
 * Declares a single method that supplies a session ID string.
 */
package com.syrobex.datamodels.user;

public interface SessionIdProvider
{

	public String getSessionId();
}
