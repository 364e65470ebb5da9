/*
 * Immutable record of one state change, passed to each LocalStateListener: the tracker that fired
 * it, the key, and the new value, which is null when the state was cleared or expired.
 */
package com.syrobex.lib.desktoputilities.localstate;

public class LocalStateEvent {
	
	private final LocalStateTracker mSource;
	private final Object mWorkflowItemId;
	private final Object mLocalState;
	
	public LocalStateEvent( final LocalStateTracker pSource, final Object pWorkflowItemId, final Object pLocalState ) {
		mSource = pSource;
		mWorkflowItemId = pWorkflowItemId;
		mLocalState = pLocalState;
	}
	
	public LocalStateTracker getSource() {
		return mSource;
	}

	public Object getWorkflowItemId() {
		return mWorkflowItemId;
	}
	
	public Object getLocalState() {
		return mLocalState;
	}
	
	
	
}
