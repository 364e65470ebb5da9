/*
 * Contract for blocking on a shared object and reporting blocked state.
 */
package com.syrobex.lib.waveletclient;

public interface StreamingImageBlockingStrategy {

	public void blockUntilFreeSpace(Object sahredObject, BlockingStrategyExitHandler stragegyToExitHandler);
	
	public void notifyBlocked();
}
