/*
 * Pairs a stored state with the time it was set, so DefaultLocalStateTracker can tell when a state
 * has outlived its timeout.
 */
package com.syrobex.lib.desktoputilities.localstate;

public class TimestampedLocalState {
	
	private final Object mLocalState;
	private final long mTimestamp;
	
	public TimestampedLocalState( final Object pLocalState, final long pTimestamp ) {
		mLocalState = pLocalState;
		mTimestamp = pTimestamp;
	}
	
	public Object getLocalState() {
		return mLocalState;
	}

	public long getTimestamp() {
		return mTimestamp;
	}
	
	
}
