/*
 * Single-method callback taking one Object argument.
 */
package com.syrobex.lib.waveletclient;

public interface TaskExceptionHandler {
	public void handleException(Object mandatory);
}
