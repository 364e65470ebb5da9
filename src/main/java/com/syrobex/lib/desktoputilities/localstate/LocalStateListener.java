package com.syrobex.lib.desktoputilities.localstate;

/**
 * Called synchronously from inside the tracker's get and set methods, so a slow listener delays
 * the caller.
 */
public interface LocalStateListener {
	
	/**
	 * Methods listening for this event must be lightweight.
	 * They should finish quick and should not perform heavy duty tasks.
	 * Methods listening for this event should finish quick.
	 */
	public void stateChanged( LocalStateEvent pEvent );
	
}
