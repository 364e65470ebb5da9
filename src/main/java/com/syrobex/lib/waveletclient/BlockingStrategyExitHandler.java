/*
 * Callback that receives a single return value as a plain Object.
 */
package com.syrobex.lib.waveletclient;

public interface BlockingStrategyExitHandler {
	public void onReturn(Object returnValue);
}
